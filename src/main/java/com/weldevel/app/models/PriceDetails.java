/*
 * Carries a price quote as Gson fills it from JSON: int amounts and rates, tax and billing texts,
 * a pay-later flag, a Promocode, Condition items, the "tariff" and "price" lists, and two untyped
 * values, wallet and accessories. It is passed between Android components as a Parcelable. The
 * parcel constructor reads every field back in the exact order writeToParcel writes them. That
 * order differs from the declaration order, because the lists, promocode, conditions, wallet and
 * accessories all go after the scalar amounts. The tariff and price lists have getters but no
 * setters.
 */
package com.weldevel.app.models;

import com.weldevel.app.models.wallet_check.Condition;
import com.weldevel.app.models.wallet_check.Promocode;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PriceDetails implements Parcelable{

	@Expose
	@SerializedName("tax_amount")
	private int taxAmount;

	@Expose
	@SerializedName("hour_weekday")
	private int hourWeekday;

	@Expose
	@SerializedName("discount")
	private int discount;

	@Expose
	@SerializedName("no_of_hours")
	private int noOfHours;

	@Expose
	@SerializedName("effective_price")
	private int effectivePrice;

	@Expose
	@SerializedName("final_price")
	private int finalPrice;

	@Expose
	@SerializedName("no_of_days")
	private int noOfDays;

	@Expose
	@SerializedName("full_slab_price")
	private int fullSlabPrice;

	@Expose
	@SerializedName("pricing_id")
	private int pricingId;

	@Expose
	@SerializedName("minimum_billing_message")
	private String minimumBillingMessage;

	@Expose
	@SerializedName("tax_string")
	private String taxString;

	/**
	 * Declared as Object so Gson can hold whatever JSON shape arrives here, such as a map, list,
	 * number or string. It is parceled with writeValue, which accepts only types Parcel knows how
	 * to write.
	 */
	@Expose
	@SerializedName("wallet")
	private Object wallet;

	@Expose
	@SerializedName("total_price")
	private int totalPrice;

	/**
	 * Goes into the parcel as a single byte, 1 for true and 0 for false.
	 */
	@Expose
	@SerializedName("pay_later")
	private boolean payLater;

	@Expose
	@SerializedName("weekend_price")
	private int weekendPrice;

	/**
	 * Holds untyped elements. writeList writes each one with writeValue, and readArrayList
	 * rebuilds them using this class's loader, so every element must be a type Parcel can handle.
	 */
	@Expose
	@SerializedName("accessories")
	private List<Object> accessories;

	@Expose
	@SerializedName("tax_name")
	private String taxName;

	@Expose
	@SerializedName("price_per_hour")
	private int pricePerHour;

	@Expose
	@SerializedName("price_with_tax")
	private int priceWithTax;

	/**
	 * Parceled with writeParcelable, which stores the class name ahead of the data; readParcelable
	 * uses Promocode's loader to find that class again. A null promocode round-trips as null.
	 */
	@Expose
	@SerializedName("promocode")
	private Promocode promocode;

	@Expose
	@SerializedName("accessories_rental_total")
	private int accessoriesRentalTotal;

	@Expose
	@SerializedName("weekday_price")
	private int weekdayPrice;

	@Expose
	@SerializedName("minimum_hours")
	private int minimumHours;

	@Expose
	@SerializedName("bike_rental_total")
	private int bikeRentalTotal;

	@Expose
	@SerializedName("price_per_day")
	private int pricePerDay;

	/**
	 * Parceled as a typed list through Condition.CREATOR; null is written as a marker and read
	 * back as null.
	 */
	@Expose
	@SerializedName("conditions")
	private List<Condition> conditions;

	/**
	 * Returns the list reference itself. With no setter, the list changes only through Gson, the
	 * parcel constructor or a caller mutating the returned list.
	 */
	public ArrayList<Tarrifs> getTarrifsArrayList() {
		return tarrifsArrayList;
	}

	/**
	 * Holds the entries of the JSON key "price" as ApproCharges items, a different type from the
	 * MyTrip_ApproCharges that Mytrip uses.
	 */
	public ArrayList<ApproCharges> getApproxChargesArraylist() {
		return approxChargesArraylist;
	}

	@Expose
	@SerializedName("tariff")
	private ArrayList<Tarrifs> tarrifsArrayList;

	@Expose
	@SerializedName("price")
	private ArrayList<ApproCharges>	approxChargesArraylist;

	/**
	 * Reads the 22 scalar values first (ints, three strings and the flag byte), then the tariff
	 * and price lists, promocode, conditions, wallet and accessories, mirroring writeToParcel.
	 * Reordering either side without the other misreads every field that follows.
	 */
	protected PriceDetails(Parcel in) {
		taxAmount = in.readInt();
		hourWeekday = in.readInt();
		discount = in.readInt();
		noOfHours = in.readInt();
		effectivePrice = in.readInt();
		finalPrice = in.readInt();
		noOfDays = in.readInt();
		fullSlabPrice = in.readInt();
		pricingId = in.readInt();
		minimumBillingMessage = in.readString();
		taxString = in.readString();
		totalPrice = in.readInt();
		// Any nonzero byte is read as true, matching the 1 or 0 that writeToParcel stores.
		payLater = in.readByte() != 0;
		weekendPrice = in.readInt();
		taxName = in.readString();
		pricePerHour = in.readInt();
		priceWithTax = in.readInt();
		accessoriesRentalTotal = in.readInt();
		weekdayPrice = in.readInt();
		minimumHours = in.readInt();
		bikeRentalTotal = in.readInt();
		pricePerDay = in.readInt();
		tarrifsArrayList = in.createTypedArrayList(Tarrifs.CREATOR);
		approxChargesArraylist = in.createTypedArrayList(ApproCharges.CREATOR);
		promocode = in.readParcelable(Promocode.class.getClassLoader());
		conditions = in.createTypedArrayList(Condition.CREATOR);
		// readValue uses the type tag that writeValue stored to decide how to rebuild the value.
		wallet = in.readValue(getClass().getClassLoader());
		// Returns a new ArrayList filled from the parcel, or null when a null list was written.
		accessories = in.readArrayList(getClass().getClassLoader());
	}

	/**
	 * Used by Parcel to rebuild a PriceDetails through the protected constructor, or to allocate
	 * an array of them.
	 */
	public static final Parcelable.Creator<PriceDetails> CREATOR = new Parcelable.Creator<PriceDetails>() {
		@Override
		public PriceDetails createFromParcel(Parcel in) {
			return new PriceDetails(in);
		}

		@Override
		public PriceDetails[] newArray(int size) {
			return new PriceDetails[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public void setTaxAmount(int taxAmount){
		this.taxAmount = taxAmount;
	}

	public int getTaxAmount(){
		return taxAmount;
	}

	public void setHourWeekday(int hourWeekday){
		this.hourWeekday = hourWeekday;
	}

	public int getHourWeekday(){
		return hourWeekday;
	}

	public void setDiscount(int discount){
		this.discount = discount;
	}

	public int getDiscount(){
		return discount;
	}

	public void setNoOfHours(int noOfHours){
		this.noOfHours = noOfHours;
	}

	public int getNoOfHours(){
		return noOfHours;
	}

	public void setEffectivePrice(int effectivePrice){
		this.effectivePrice = effectivePrice;
	}

	public int getEffectivePrice(){
		return effectivePrice;
	}

	public void setFinalPrice(int finalPrice){
		this.finalPrice = finalPrice;
	}

	public int getFinalPrice(){
		return finalPrice;
	}

	public void setNoOfDays(int noOfDays){
		this.noOfDays = noOfDays;
	}

	public int getNoOfDays(){
		return noOfDays;
	}

	public void setFullSlabPrice(int fullSlabPrice){
		this.fullSlabPrice = fullSlabPrice;
	}

	public int getFullSlabPrice(){
		return fullSlabPrice;
	}

	public void setPricingId(int pricingId){
		this.pricingId = pricingId;
	}

	public int getPricingId(){
		return pricingId;
	}

	public void setMinimumBillingMessage(String minimumBillingMessage){
		this.minimumBillingMessage = minimumBillingMessage;
	}

	public String getMinimumBillingMessage(){
		return minimumBillingMessage;
	}

	public void setTaxString(String taxString){
		this.taxString = taxString;
	}

	public String getTaxString(){
		return taxString;
	}

	public void setWallet(Object wallet){
		this.wallet = wallet;
	}

	public Object getWallet(){
		return wallet;
	}

	public void setTotalPrice(int totalPrice){
		this.totalPrice = totalPrice;
	}

	public int getTotalPrice(){
		return totalPrice;
	}

	public void setPayLater(boolean payLater){
		this.payLater = payLater;
	}

	public boolean isPayLater(){
		return payLater;
	}

	public void setWeekendPrice(int weekendPrice){
		this.weekendPrice = weekendPrice;
	}

	public int getWeekendPrice(){
		return weekendPrice;
	}

	public void setAccessories(List<Object> accessories){
		this.accessories = accessories;
	}

	public List<Object> getAccessories(){
		return accessories;
	}

	public void setTaxName(String taxName){
		this.taxName = taxName;
	}

	public String getTaxName(){
		return taxName;
	}

	public void setPricePerHour(int pricePerHour){
		this.pricePerHour = pricePerHour;
	}

	public int getPricePerHour(){
		return pricePerHour;
	}

	public void setPriceWithTax(int priceWithTax){
		this.priceWithTax = priceWithTax;
	}

	public int getPriceWithTax(){
		return priceWithTax;
	}

	public void setPromocode(Promocode promocode){
		this.promocode = promocode;
	}

	public Promocode getPromocode(){
		return promocode;
	}

	public void setAccessoriesRentalTotal(int accessoriesRentalTotal){
		this.accessoriesRentalTotal = accessoriesRentalTotal;
	}

	public int getAccessoriesRentalTotal(){
		return accessoriesRentalTotal;
	}

	public void setWeekdayPrice(int weekdayPrice){
		this.weekdayPrice = weekdayPrice;
	}

	public int getWeekdayPrice(){
		return weekdayPrice;
	}

	public void setMinimumHours(int minimumHours){
		this.minimumHours = minimumHours;
	}

	public int getMinimumHours(){
		return minimumHours;
	}

	public void setBikeRentalTotal(int bikeRentalTotal){
		this.bikeRentalTotal = bikeRentalTotal;
	}

	public int getBikeRentalTotal(){
		return bikeRentalTotal;
	}

	public void setPricePerDay(int pricePerDay){
		this.pricePerDay = pricePerDay;
	}

	public int getPricePerDay(){
		return pricePerDay;
	}

	public void setConditions(List<Condition> conditions){
		this.conditions = conditions;
	}

	public List<Condition> getConditions(){
		return conditions;
	}

	/**
	 * Labels each value with its JSON key and quotes every value. The tariff and price lists are
	 * not printed.
	 */
	@Override
 	public String toString(){
		return 
			"PriceDetails{" + 
			"tax_amount = '" + taxAmount + '\'' + 
			",hour_weekday = '" + hourWeekday + '\'' + 
			",discount = '" + discount + '\'' + 
			",no_of_hours = '" + noOfHours + '\'' + 
			",effective_price = '" + effectivePrice + '\'' + 
			",final_price = '" + finalPrice + '\'' + 
			",no_of_days = '" + noOfDays + '\'' + 
			",full_slab_price = '" + fullSlabPrice + '\'' + 
			",pricing_id = '" + pricingId + '\'' + 
			",minimum_billing_message = '" + minimumBillingMessage + '\'' + 
			",tax_string = '" + taxString + '\'' + 
			",wallet = '" + wallet + '\'' + 
			",total_price = '" + totalPrice + '\'' + 
			",pay_later = '" + payLater + '\'' + 
			",weekend_price = '" + weekendPrice + '\'' + 
			",accessories = '" + accessories + '\'' + 
			",tax_name = '" + taxName + '\'' + 
			",price_per_hour = '" + pricePerHour + '\'' + 
			",price_with_tax = '" + priceWithTax + '\'' + 
			",promocode = '" + promocode + '\'' + 
			",accessories_rental_total = '" + accessoriesRentalTotal + '\'' + 
			",weekday_price = '" + weekdayPrice + '\'' + 
			",minimum_hours = '" + minimumHours + '\'' + 
			",bike_rental_total = '" + bikeRentalTotal + '\'' + 
			",price_per_day = '" + pricePerDay + '\'' + 
			",conditions = '" + conditions + '\'' + 
			"}";
		}

	/**
	 * Writes the int amounts with writeInt, the texts with writeString and payLater as one byte;
	 * the nested objects and untyped values follow after them.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(taxAmount);
		parcel.writeInt(hourWeekday);
		parcel.writeInt(discount);
		parcel.writeInt(noOfHours);
		parcel.writeInt(effectivePrice);
		parcel.writeInt(finalPrice);
		parcel.writeInt(noOfDays);
		parcel.writeInt(fullSlabPrice);
		parcel.writeInt(pricingId);
		parcel.writeString(minimumBillingMessage);
		parcel.writeString(taxString);
		parcel.writeInt(totalPrice);
		parcel.writeByte((byte) (payLater ? 1 : 0));
		parcel.writeInt(weekendPrice);
		parcel.writeString(taxName);
		parcel.writeInt(pricePerHour);
		parcel.writeInt(priceWithTax);
		parcel.writeInt(accessoriesRentalTotal);
		parcel.writeInt(weekdayPrice);
		parcel.writeInt(minimumHours);
		parcel.writeInt(bikeRentalTotal);
		parcel.writeInt(pricePerDay);
		// The two lists go after the amounts, tariffs first and prices second, matching the
		// reader. A null list is written as a marker and read back as null.
		parcel.writeTypedList(tarrifsArrayList);
		parcel.writeTypedList(approxChargesArraylist);
		// Stores Promocode's class name and then calls its writeToParcel with the caller's flags.
		parcel.writeParcelable(promocode, i);
		parcel.writeTypedList(conditions);
		// A null wallet is written as a null marker; a value of a type Parcel cannot write makes
		// this call throw a RuntimeException.
		parcel.writeValue(wallet);
		parcel.writeList(accessories);
	}
}
