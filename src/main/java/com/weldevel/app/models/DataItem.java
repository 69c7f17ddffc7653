/*
 * Holds one entry of a JSON listing: a name, year and month, an image, several integer price
 * figures, an availability flag, hour counts and a billing message. It also carries lists of
 * locations where the entry is available and where it is not. Those two lists hold
 * AvailableLocationsItem and NotAvailableLocationsItem entries and are flattened as typed lists
 * through their own CREATORs, while the image travels as a nested Parcelable. writeToParcel and
 * the Parcel constructor walk the same nineteen fields in the same order, and toString prints them
 * all under their JSON key names.
 */
package com.weldevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataItem implements Parcelable {

    @SerializedName("not_available_locations")
    @Expose
    private List<NotAvailableLocationsItem> notAvailableLocations;

    @SerializedName("image")
    @Expose
    private Image image;

    @SerializedName("year")
    @Expose
    private int year;

    /**
     * The price figures are ints, so they hold whole amounts only.
     */
    @SerializedName("totalPrice")
    @Expose
    private int totalPrice;

    @SerializedName("price_per_hour")
    @Expose
    private int pricePerHour;

    /**
     * Gson reads this from a JSON boolean; the parcel stores it as a single byte.
     */
    @SerializedName("bikeAvailability")
    @Expose
    private boolean bikeAvailability;

    /**
     * cityId is a String here, while AvailableLocationsItem keeps its city_id as an int, so
     * comparing the two needs a conversion.
     */
    @SerializedName("cityId")
    @Expose
    private String cityId;

    @SerializedName("make_id")
    @Expose
    private int makeId;

    @SerializedName("priority")
    @Expose
    private int priority;

    @SerializedName("number_of_hours")
    @Expose
    private int numberOfHours;

    @SerializedName("effectivePrice")
    @Expose
    private int effectivePrice;

    @SerializedName("month")
    @Expose
    private int month;

    /**
     * minimumHours and numberOfHours are separate values from JSON; nothing in this class checks
     * one against the other.
     */
    @SerializedName("minimum_hours")
    @Expose
    private int minimumHours;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("full_slab_price")
    @Expose
    private int fullSlabPrice;

    @SerializedName("available_locations")
    @Expose
    private List<AvailableLocationsItem> availableLocations;

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("image_id")
    @Expose
    private int imageId;

    @SerializedName("minimum_billing_message")
    @Expose
    private String minimumBillingMessage;

    /**
     * Reads the fields in the order writeToParcel writes them. The typed-list reads need the
     * element CREATORs, so both location item types must keep a public static CREATOR.
     */
    protected DataItem(Parcel in) {
        // createTypedArrayList builds a new list from the count and entries that writeTypedList
        // stored.
        notAvailableLocations = in.createTypedArrayList(NotAvailableLocationsItem.CREATOR);
        image = in.readParcelable(Image.class.getClassLoader());
        year = in.readInt();
        totalPrice = in.readInt();
        pricePerHour = in.readInt();
        // Any non-zero byte reads as true, matching the 1 or 0 written in writeToParcel.
        bikeAvailability = in.readByte() != 0;
        cityId = in.readString();
        makeId = in.readInt();
        priority = in.readInt();
        numberOfHours = in.readInt();
        effectivePrice = in.readInt();
        month = in.readInt();
        minimumHours = in.readInt();
        name = in.readString();
        fullSlabPrice = in.readInt();
        availableLocations = in.createTypedArrayList(AvailableLocationsItem.CREATOR);
        id = in.readInt();
        imageId = in.readInt();
        minimumBillingMessage = in.readString();
    }

    /**
     * Framework hook for unparceling; no public constructor is declared, so code outside the
     * package cannot call new DataItem directly.
     */
    public static final Creator<DataItem> CREATOR = new Creator<DataItem>() {
        @Override
        public DataItem createFromParcel(Parcel in) {
            return new DataItem(in);
        }

        @Override
        public DataItem[] newArray(int size) {
            return new DataItem[size];
        }
    };

    public void setNotAvailableLocations(List<NotAvailableLocationsItem> notAvailableLocations){
        this.notAvailableLocations = notAvailableLocations;
    }

    public List<NotAvailableLocationsItem> getNotAvailableLocations(){
        return notAvailableLocations;
    }

    public void setImage(Image image){
        this.image = image;
    }

    public Image getImage(){
        return image;
    }

    public void setYear(int year){
        this.year = year;
    }

    public int getYear(){
        return year;
    }

    public void setTotalPrice(int totalPrice){
        this.totalPrice = totalPrice;
    }

    public int getTotalPrice(){
        return totalPrice;
    }

    public void setPricePerHour(int pricePerHour){
        this.pricePerHour = pricePerHour;
    }

    public int getPricePerHour(){
        return pricePerHour;
    }

    public void setBikeAvailability(boolean bikeAvailability){
        this.bikeAvailability = bikeAvailability;
    }

    public boolean isBikeAvailability(){
        return bikeAvailability;
    }

    public void setCityId(String cityId){
        this.cityId = cityId;
    }

    public String getCityId(){
        return cityId;
    }

    public void setMakeId(int makeId){
        this.makeId = makeId;
    }

    public int getMakeId(){
        return makeId;
    }

    public void setPriority(int priority){
        this.priority = priority;
    }

    public int getPriority(){
        return priority;
    }

    public void setNumberOfHours(int numberOfHours){
        this.numberOfHours = numberOfHours;
    }

    public int getNumberOfHours(){
        return numberOfHours;
    }

    public void setEffectivePrice(int effectivePrice){
        this.effectivePrice = effectivePrice;
    }

    public int getEffectivePrice(){
        return effectivePrice;
    }

    public void setMonth(int month){
        this.month = month;
    }

    public int getMonth(){
        return month;
    }

    public void setMinimumHours(int minimumHours){
        this.minimumHours = minimumHours;
    }

    public int getMinimumHours(){
        return minimumHours;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public void setFullSlabPrice(int fullSlabPrice){
        this.fullSlabPrice = fullSlabPrice;
    }

    public int getFullSlabPrice(){
        return fullSlabPrice;
    }

    public void setAvailableLocations(List<AvailableLocationsItem> availableLocations){
        this.availableLocations = availableLocations;
    }

    public List<AvailableLocationsItem> getAvailableLocations(){
        return availableLocations;
    }

    public void setId(int id){
        this.id = id;
    }

    public int getId(){
        return id;
    }

    public void setImageId(int imageId){
        this.imageId = imageId;
    }

    public int getImageId(){
        return imageId;
    }

    public void setMinimumBillingMessage(String minimumBillingMessage){
        this.minimumBillingMessage = minimumBillingMessage;
    }

    public String getMinimumBillingMessage(){
        return minimumBillingMessage;
    }

    /**
     * Prints each field under its JSON key name, with nested lists and the image printed through
     * their own toString; a month of 3, for example, appears as ",month = '3'".
     */
    @Override
    public String toString(){
        return
                "DataItem{" +
                        "not_available_locations = '" + notAvailableLocations + '\'' +
                        ",image = '" + image + '\'' +
                        ",year = '" + year + '\'' +
                        ",totalPrice = '" + totalPrice + '\'' +
                        ",price_per_hour = '" + pricePerHour + '\'' +
                        ",bikeAvailability = '" + bikeAvailability + '\'' +
                        ",cityId = '" + cityId + '\'' +
                        ",make_id = '" + makeId + '\'' +
                        ",priority = '" + priority + '\'' +
                        ",number_of_hours = '" + numberOfHours + '\'' +
                        ",effectivePrice = '" + effectivePrice + '\'' +
                        ",month = '" + month + '\'' +
                        ",minimum_hours = '" + minimumHours + '\'' +
                        ",name = '" + name + '\'' +
                        ",full_slab_price = '" + fullSlabPrice + '\'' +
                        ",available_locations = '" + availableLocations + '\'' +
                        ",id = '" + id + '\'' +
                        ",image_id = '" + imageId + '\'' +
                        ",minimum_billing_message = '" + minimumBillingMessage + '\'' +
                        "}";
    }

    /**
     * Returns 0 because none of the written fields carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nineteen writes in declaration order; the Parcel constructor must read the same sequence, so
     * a new field goes at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a count and then each item through its own writeToParcel, without
        // a class name per item, which is why the reader must supply the CREATOR.
        dest.writeTypedList(notAvailableLocations);
        // flags are passed through so the nested Image is written in the same context.
        dest.writeParcelable(image, flags);
        dest.writeInt(year);
        dest.writeInt(totalPrice);
        dest.writeInt(pricePerHour);
        // No boolean writer is used here, so true and false are stored as the bytes 1 and 0.
        dest.writeByte((byte) (bikeAvailability ? 1 : 0));
        dest.writeString(cityId);
        dest.writeInt(makeId);
        dest.writeInt(priority);
        dest.writeInt(numberOfHours);
        dest.writeInt(effectivePrice);
        dest.writeInt(month);
        dest.writeInt(minimumHours);
        dest.writeString(name);
        dest.writeInt(fullSlabPrice);
        dest.writeTypedList(availableLocations);
        dest.writeInt(id);
        dest.writeInt(imageId);
        dest.writeString(minimumBillingMessage);
    }
}
