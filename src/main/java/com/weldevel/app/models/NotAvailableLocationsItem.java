/*
 * Describes one location record: area, address, code, opening hours, coordinates kept as text, a
 * list of price strings, two map links and int vendor, city, id and status values. Gson fills it
 * from the JSON keys named in @SerializedName, and it travels between Android components as a
 * Parcelable. The parcel constructor reads the thirteen fields in the same order and with the same
 * types that writeToParcel writes them, and toString prints them under their JSON key names.
 */
package com.weldevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotAvailableLocationsItem implements Parcelable{

	@Expose
	@SerializedName("area")
	private String area;

	@Expose
	@SerializedName("address")
	private String address;

	@Expose
	@SerializedName("code")
	private String code;

	@Expose
	@SerializedName("hours_open")
	private String hoursOpen;

	/**
	 * Latitude and longitude are kept as text, so a caller that needs numbers must parse them.
	 * Gson leaves each one null when its key is missing.
	 */
	@Expose
	@SerializedName("latitude")
	private String latitude;

	/**
	 * Null when the JSON has no "price" key. That null survives the parcel round trip, because
	 * writeStringList writes a null marker and createStringArrayList turns it back into null.
	 */
	@Expose
	@SerializedName("price")
	private List<String> price;

	/**
	 * The int fields default to 0 when their keys are absent, so a stored 0 reads the same as a
	 * missing value.
	 */
	@Expose
	@SerializedName("vendor_id")
	private int vendorId;

	@Expose
	@SerializedName("id")
	private int id;

	@Expose
	@SerializedName("gmapLink")
	private String gmapLink;

	@Expose
	@SerializedName("maps_link")
	private String mapsLink;

	@Expose
	@SerializedName("city_id")
	private int cityId;

	@Expose
	@SerializedName("status")
	private int status;

	@Expose
	@SerializedName("longitude")
	private String longitude;

	public void setArea(String area){
		this.area = area;
	}

	public String getArea(){
		return area;
	}

	public void setAddress(String address){
		this.address = address;
	}

	public String getAddress(){
		return address;
	}

	public void setCode(String code){
		this.code = code;
	}

	public String getCode(){
		return code;
	}

	public void setHoursOpen(String hoursOpen){
		this.hoursOpen = hoursOpen;
	}

	public String getHoursOpen(){
		return hoursOpen;
	}

	public void setLatitude(String latitude){
		this.latitude = latitude;
	}

	public String getLatitude(){
		return latitude;
	}

	public void setPrice(List<String> price){
		this.price = price;
	}

	public List<String> getPrice(){
		return price;
	}

	public void setVendorId(int vendorId){
		this.vendorId = vendorId;
	}

	public int getVendorId(){
		return vendorId;
	}

	public void setId(int id){
		this.id = id;
	}

	public int getId(){
		return id;
	}

	public void setGmapLink(String gmapLink){
		this.gmapLink = gmapLink;
	}

	public String getGmapLink(){
		return gmapLink;
	}

	public void setMapsLink(String mapsLink){
		this.mapsLink = mapsLink;
	}

	public String getMapsLink(){
		return mapsLink;
	}

	public void setCityId(int cityId){
		this.cityId = cityId;
	}

	public int getCityId(){
		return cityId;
	}

	public void setStatus(int status){
		this.status = status;
	}

	public int getStatus(){
		return status;
	}

	public void setLongitude(String longitude){
		this.longitude = longitude;
	}

	public String getLongitude(){
		return longitude;
	}

	/**
	 * Labels each value with its JSON key and quotes every value, including numbers and the price
	 * list's own toString; an id of 7 prints as ",id = '7'".
	 */
	@Override
 	public String toString(){
		return 
			"NotAvailableLocationsItem{" + 
			"area = '" + area + '\'' + 
			",address = '" + address + '\'' + 
			",code = '" + code + '\'' + 
			",hours_open = '" + hoursOpen + '\'' + 
			",latitude = '" + latitude + '\'' + 
			",price = '" + price + '\'' + 
			",vendor_id = '" + vendorId + '\'' + 
			",id = '" + id + '\'' + 
			",gmapLink = '" + gmapLink + '\'' + 
			",maps_link = '" + mapsLink + '\'' + 
			",city_id = '" + cityId + '\'' + 
			",status = '" + status + '\'' + 
			",longitude = '" + longitude + '\'' + 
			"}";
		}

	/**
	 * Must mirror writeToParcel exactly: five strings, the string list, two ints, two strings, two
	 * ints, then longitude. Any mismatch in order or type shifts every later field.
	 */
	protected NotAvailableLocationsItem(Parcel in) {
		area = in.readString();
		address = in.readString();
		code = in.readString();
		hoursOpen = in.readString();
		latitude = in.readString();
		price = in.createStringArrayList();
		vendorId = in.readInt();
		id = in.readInt();
		gmapLink = in.readString();
		mapsLink = in.readString();
		cityId = in.readInt();
		status = in.readInt();
		longitude = in.readString();
	}

	/**
	 * Used by Parcel, and by Intent or Bundle readers, to rebuild items through the protected
	 * constructor and to allocate typed arrays.
	 */
	public static final Creator<NotAvailableLocationsItem> CREATOR = new Creator<NotAvailableLocationsItem>() {
		@Override
		public NotAvailableLocationsItem createFromParcel(Parcel in) {
			return new NotAvailableLocationsItem(in);
		}

		@Override
		public NotAvailableLocationsItem[] newArray(int size) {
			return new NotAvailableLocationsItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(area);
		parcel.writeString(address);
		parcel.writeString(code);
		parcel.writeString(hoursOpen);
		parcel.writeString(latitude);
		parcel.writeStringList(price);
		parcel.writeInt(vendorId);
		parcel.writeInt(id);
		parcel.writeString(gmapLink);
		parcel.writeString(mapsLink);
		parcel.writeInt(cityId);
		parcel.writeInt(status);
		parcel.writeString(longitude);
	}
}
