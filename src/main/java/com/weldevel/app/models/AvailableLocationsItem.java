/*
 * Describes one location from a JSON response: area, address, coordinates held as strings, opening
 * hours both as text and as nested integer lists, prices, ids and links. It is flattened into an
 * Android Parcel and rebuilt from one. Gson fills the fields through the @SerializedName keys, or
 * callers build an empty item with the public constructor and use the setters. writeToParcel and
 * the Parcel constructor must handle the same seventeen fields in the same order, and the
 * priceDetails value rides along as a nested Parcelable.
 */
package com.weldevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AvailableLocationsItem implements Parcelable{

    @SerializedName("area")
    @Expose
    private String area;

    @SerializedName("address")
    @Expose
    private String address;

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("hours_open")
    @Expose
    private String hoursOpen;

    @SerializedName("price_details")
    @Expose
    private PriceDetails priceDetails;

    @SerializedName("latitude")
    @Expose
    private String latitude;

    /**
     * Returns the live list, not a copy, so a caller's changes show in this item and in any later
     * parcel.
     */
    public List<List<Integer>> getHoursOpenArray() {
        return hoursOpenArray;
    }

    public void setHoursOpenArray(List<List<Integer>> hoursOpenArray) {
        this.hoursOpenArray = hoursOpenArray;
    }

    /**
     * Nested integer lists from the JSON "hours_open_array" key; the grouping into inner lists is
     * kept exactly as received.
     */
    @SerializedName("hours_open_array")
    @Expose
    private List<List<Integer>> hoursOpenArray;

    @SerializedName("area_warning")
    @Expose
    private String areaWarning;

    @SerializedName("price")
    @Expose
    private List<String> price;

    /**
     * Gson leaves an int field at its default when the key is absent, so a vendorId, id, cityId or
     * status of 0 cannot be told apart from a missing value.
     */
    @SerializedName("vendor_id")
    @Expose
    private int vendorId;

    @SerializedName("store_open")
    @Expose
    private String storeOpen;

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("gmapLink")
    @Expose
    private String gmapLink;

    @SerializedName("maps_link")
    @Expose
    private String mapsLink;

    @SerializedName("city_id")
    @Expose
    private int cityId;

    @SerializedName("status")
    @Expose
    private int status;

    @SerializedName("longitude")
    @Expose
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

    public void setPriceDetails(PriceDetails priceDetails){
        this.priceDetails = priceDetails;
    }

    public PriceDetails getPriceDetails(){
        return priceDetails;
    }

    public void setLatitude(String latitude){
        this.latitude = latitude;
    }

    public String getLatitude(){
        return latitude;
    }

    public void setAreaWarning(String areaWarning){
        this.areaWarning = areaWarning;
    }

    public String getAreaWarning(){
        return areaWarning;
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

    public void setStoreOpen(String storeOpen){
        this.storeOpen = storeOpen;
    }

    public String getStoreOpen(){
        return storeOpen;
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
     * Writes fields in a fixed order that the Parcel constructor reads back one for one. A new
     * field has to go at the same position on both sides, or every later field is read from the
     * wrong place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(area);
        dest.writeString(address);
        dest.writeString(code);
        dest.writeString(hoursOpen);
        // flags are passed through so the nested PriceDetails is written in the same context as
        // this item.
        dest.writeParcelable(priceDetails, flags);
        dest.writeString(latitude);
        // writeList stores each inner list as a tagged value, which readList in the constructor
        // turns back into lists.
        dest.writeList(hoursOpenArray);
        dest.writeString(areaWarning);
        dest.writeStringList(price);
        dest.writeInt(vendorId);
        dest.writeString(storeOpen);
        dest.writeInt(id);
        dest.writeString(gmapLink);
        dest.writeString(mapsLink);
        dest.writeInt(cityId);
        dest.writeInt(status);
        dest.writeString(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AvailableLocationsItem> CREATOR = new Creator<AvailableLocationsItem>() {
        @Override
        public AvailableLocationsItem createFromParcel(Parcel source) {
            return new AvailableLocationsItem(source);
        }

        @Override
        public AvailableLocationsItem[] newArray(int size) {
            return new AvailableLocationsItem[size];
        }
    };

    /**
     * Empty constructor for building an item by hand, or by Gson, before the fields are filled.
     */
    public AvailableLocationsItem() {

    }

    /**
     * Reads the seventeen fields in the write order; for example the sixth read is latitude and
     * the seventh is hoursOpenArray, just as writeToParcel wrote them.
     */
    protected AvailableLocationsItem(Parcel in) {
        area = in.readString();
        address = in.readString();
        code = in.readString();
        hoursOpen = in.readString();
        priceDetails = in.readParcelable(PriceDetails.class.getClassLoader());
        latitude = in.readString();
        // readList appends into an existing list instead of returning one, so a fresh ArrayList
        // must exist before the call.
        hoursOpenArray = new ArrayList<>();
        in.readList(hoursOpenArray, List.class.getClassLoader());
        areaWarning = in.readString();
        // Mirrors writeStringList, producing a new list of the stored strings.
        price = in.createStringArrayList();
        vendorId = in.readInt();
        storeOpen = in.readString();
        id = in.readInt();
        gmapLink = in.readString();
        mapsLink = in.readString();
        cityId = in.readInt();
        status = in.readInt();
        longitude = in.readString();
    }
}
