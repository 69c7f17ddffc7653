/*
 * Holds one bike pickup listing parsed by Gson from JSON, including a nested Pricing, and lets it
 * travel between Android components as a Parcelable. Gson, the setters, the three-argument
 * constructor or the Parcel constructor reached through CREATOR can each fill the fields.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. That
 * order differs from the declaration order, so a new field has to be added at the same position in
 * both methods.
 */
package com.weldevel.app.models.list_bike;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pickup implements Parcelable {

    @SerializedName("address")
    @Expose
    String address;
    @SerializedName("status")
    @Expose
    String status;
    /**
     * Bike latitude from the bike_lat key; as a primitive double it stays 0.0 when the JSON lacks
     * the key, so a missing value cannot be told from a real zero.
     */
    @SerializedName("bike_lat")
    @Expose
    double bikalat;
    @SerializedName("bike_lng")
    @Expose
    double bikelng;
    @SerializedName("bike_id")
    @Expose
    int bikeid;
    @SerializedName("distance")
    @Expose
    String distance;
    @SerializedName("license_plate")
    @Expose
    String licenseplate;

    @SerializedName("model")
    @Expose
    String model;

    @SerializedName("pricing")
    @Expose
    Pricing pricing;
    /**
     * Kept as a String, so Gson copies the runner_cell_no value as text without numeric parsing.
     */
    @SerializedName("runner_cell_no")
    @Expose
    String runnercellno;
    @SerializedName("runner_id")
    @Expose
    int runnerid;
    @SerializedName("runner_lat")
    @Expose
    double runnerlat;
    @SerializedName("runner_lng")
    @Expose
    double runnerlng;
    /**
     * Filled from the JSON key time; the field name only labels it, and the value is whatever text
     * the response carries.
     */
    @SerializedName("time")
    @Expose
    String timeinminutes;
    @SerializedName("walk_distance")
    @Expose
    String walk_distance;
    @SerializedName("walk_time")
    @Expose
    String walk_time;

    @SerializedName("image_url")
    @Expose
    String image;
    @SerializedName("estimation_string")
    @Expose
    String estimation_string;
    /**
     * Boxed Integer rather than int, so an absent distance_in_mts stays null instead of becoming 0
     * as bikeid or runnerid would.
     */
    @SerializedName("distance_in_mts")
    @Expose
    Integer distanceInMeters;

    public Pickup() {
    }

    /**
     * Sets only address, model and pricing; every other field keeps its default, null for Strings
     * and objects and 0 for numbers.
     */
    public Pickup(String address, String model, Pricing p) {
        this.address = address;
        this.model = model;
        this.pricing = p;
    }


    public String getAddress() {
        return address;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getBikalat() {
        return bikalat;
    }

    public void setBikalat(double bikalat) {
        this.bikalat = bikalat;
    }

    public double getBikelng() {
        return bikelng;
    }

    public void setBikelng(double bikelng) {
        this.bikelng = bikelng;
    }

    public int getBikeid() {
        return bikeid;
    }

    public void setBikeid(int bikeid) {
        this.bikeid = bikeid;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLicenseplate() {
        return licenseplate;
    }

    public void setLicenseplate(String licenseplate) {
        this.licenseplate = licenseplate;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Pricing getPricing() {
        return pricing;
    }

    public void setPricing(Pricing pricing) {
        this.pricing = pricing;
    }

    public String getRunnercellno() {
        return runnercellno;
    }

    public void setRunnercellno(String runnercellno) {
        this.runnercellno = runnercellno;
    }

    public int getRunnerid() {
        return runnerid;
    }

    public void setRunnerid(int runnerid) {
        this.runnerid = runnerid;
    }

    public double getRunnerlat() {
        return runnerlat;
    }

    public void setRunnerlat(double runnerlat) {
        this.runnerlat = runnerlat;
    }

    public double getRunnerlng() {
        return runnerlng;
    }

    public void setRunnerlng(double runnerlng) {
        this.runnerlng = runnerlng;
    }

    public String getTimeinminutes() {
        return timeinminutes;
    }

    public void setTimeinminutes(String timeinminutes) {
        this.timeinminutes = timeinminutes;
    }

    public String getWalk_distance() {
        return walk_distance;
    }

    public void setWalk_distance(String walk_distance) {
        this.walk_distance = walk_distance;
    }

    public String getWalk_time() {
        return walk_time;
    }

    public void setWalk_time(String walk_time) {
        this.walk_time = walk_time;
    }

    public Integer getDistanceInMeters() {
        return distanceInMeters;
    }

    public void setDistanceInMeters(Integer distanceInMeters) {
        this.distanceInMeters = distanceInMeters;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getEstimation_string() {
        return estimation_string;
    }

    public void setEstimation_string(String estimation_string) {
        this.estimation_string = estimation_string;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is the wire format read back by the Parcel constructor: address, status, bike
        // coordinates, estimation_string, image, then the rest.
        dest.writeString(this.address);
        dest.writeString(this.status);
        dest.writeDouble(this.bikalat);
        dest.writeDouble(this.bikelng);
        dest.writeString(this.estimation_string);
        dest.writeString(this.image);
        dest.writeInt(this.bikeid);
        dest.writeString(this.distance);
        // writeValue writes a type tag before the number, so a null distanceInMeters survives the
        // round trip.
        dest.writeValue(this.distanceInMeters);
        dest.writeString(this.licenseplate);
        dest.writeString(this.model);
        // Pricing writes its own fields through its writeToParcel; a null pricing is written as a
        // null marker and reads back as null.
        dest.writeParcelable(this.pricing, flags);
        dest.writeString(this.runnercellno);
        dest.writeInt(this.runnerid);
        dest.writeDouble(this.runnerlat);
        dest.writeDouble(this.runnerlng);
        dest.writeString(this.timeinminutes);
        dest.writeString(this.walk_distance);
        dest.writeString(this.walk_time);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; swapping two reads of the same
     * type would silently put values into the wrong fields.
     */
    protected Pickup(Parcel in) {
        this.address = in.readString();
        this.status = in.readString();
        this.bikalat = in.readDouble();
        this.bikelng = in.readDouble();
        this.estimation_string = in.readString();
        this.image = in.readString();
        this.bikeid = in.readInt();
        this.distance = in.readString();
        // readValue uses the stored type tag and returns an Integer or null, which the cast keeps.
        this.distanceInMeters = (Integer) in.readValue(Integer.class.getClassLoader());
        this.licenseplate = in.readString();
        this.model = in.readString();
        // The class loader lets the Parcel find Pricing and its CREATOR when rebuilding the nested
        // object.
        this.pricing = in.readParcelable(Pricing.class.getClassLoader());
        this.runnercellno = in.readString();
        this.runnerid = in.readInt();
        this.runnerlat = in.readDouble();
        this.runnerlng = in.readDouble();
        this.timeinminutes = in.readString();
        this.walk_distance = in.readString();
        this.walk_time = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Pickup objects and arrays from
     * a Parcel.
     */
    public static final Creator<Pickup> CREATOR = new Creator<Pickup>() {
        @Override
        public Pickup createFromParcel(Parcel source) {
            return new Pickup(source);
        }

        @Override
        public Pickup[] newArray(int size) {
            return new Pickup[size];
        }
    };
}
