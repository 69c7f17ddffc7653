/*
 * Gson-mapped record for one entry in the delivery list. It holds the runner's id, position and
 * phone number; the bike's id, position, plate and model; distance and time as strings; an
 * address; an image URL; a Pricing object; and an estimation string. It moves between Android
 * components as a Parcelable and is what GenericDeliveryPickUp's delivery constructor copies from.
 * The Parcel constructor and writeToParcel share one field order that differs from the declaration
 * order, so the two must be edited together.
 */
package com.weldevel.app.models.list_bike;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Delivery implements Parcelable {
    public static final Creator<Delivery> CREATOR = new Creator<Delivery>() {
        @Override
        public Delivery createFromParcel(Parcel in) {
            return new Delivery(in);
        }

        @Override
        public Delivery[] newArray(int size) {
            return new Delivery[size];
        }
    };
    /**
     * These fields are primitives, so a key missing from the JSON leaves them at 0 or 0.0 rather
     * than null. A caller cannot tell a missing id from an id of 0.
     */
    @SerializedName("runner_id")
    @Expose
    int runnerid;
    @SerializedName("runner_lat")
    @Expose
    double runnerlat;
    @SerializedName("runner_lng")
    @Expose
    double runnerlng;
    @SerializedName("runner_cell_no")
    @Expose
    String runner_cell_no;
    @SerializedName("bike_id")
    @Expose
    int bikeid;
    @SerializedName("bike_lat")
    @Expose
    double bikalat;
    @SerializedName("bike_lng")
    @Expose
    double bikelng;
    @SerializedName("license_plate")
    @Expose
    String licenseplate;
    @SerializedName("model")
    @Expose
    String model;
    /**
     * Distance and time arrive from the JSON as strings and are stored without parsing, so their
     * format is whatever the JSON contained.
     */
    @SerializedName("distance")
    @Expose
    String distanceinmeters;
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @SerializedName("address")
    @Expose
    String address;


    @SerializedName("time")
    @Expose
    String timeinminutes;
    /**
     * This one field backs two accessor pairs, getImage/setImage and getBikeImage/setBikeImage. A
     * write through either pair is visible through both.
     */
    @SerializedName("image_url")
    @Expose
    String image;

    @SerializedName("pricing")
    @Expose
    Pricing pricing;

    @SerializedName("estimation_string")
    @Expose
    String estimation_string;

    public String getEstimation_string() {
        return estimation_string;
    }

    public void setEstimation_string(String estimation_string) {
        this.estimation_string = estimation_string;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Reads in writeToParcel's order, with the bike fields first and the runner fields after,
     * rather than in declaration order. image fills two slots, one after timeinminutes and one
     * after address, and the second read overwrites the first. Both methods must keep both slots,
     * or address and estimation_string will be read from the wrong positions.
     */
    protected Delivery(Parcel in) {
        bikeid = in.readInt();
        bikalat = in.readDouble();
        bikelng = in.readDouble();
        licenseplate = in.readString();
        model = in.readString();
        runnerid = in.readInt();
        runnerlat = in.readDouble();
        runnerlng = in.readDouble();
        distanceinmeters = in.readString();
        // readParcelable needs Pricing's class loader to rebuild the object from the class name
        // that writeParcelable stored. A null pricing comes back as null.
        pricing = in.readParcelable(Pricing.class.getClassLoader());
        timeinminutes = in.readString();
        image = in.readString();
        runner_cell_no = in.readString();
        address = in.readString();
        image = in.readString();
        estimation_string=in.readString();
    }

    public String getImage() {

        return image;
    }


    public Pricing getPricing() {
        return pricing;
    }

    public void setPricing(Pricing pricing) {
        this.pricing = pricing;
    }

    public int getBikeid() {
        return bikeid;
    }

    public void setBikeid(int bikeid) {
        this.bikeid = bikeid;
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

    public String getDistanceinmeters() {
        return distanceinmeters;
    }

    public void setDistanceinmeters(String distanceinmeters) {
        this.distanceinmeters = distanceinmeters;
    }

    public String getTimeinminutes() {
        return timeinminutes;
    }

    public void setTimeinminutes(String timeinminutes) {
        this.timeinminutes = timeinminutes;
    }

    public String getBikeImage() {
        return image;
    }

    public void setBikeImage(String image) {
        this.image = image;
    }

    public String getRunner_cell_no() {
        return runner_cell_no;
    }

    public void setRunner_cell_no(String runner_cell_no) {
        this.runner_cell_no = runner_cell_no;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 16 values in this order: the bike's id, coordinates, plate and model; the runner's id
     * and coordinates; distance, pricing, time, image, phone number and address; image again; and
     * the estimation string. The constructor must read exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bikeid);
        dest.writeDouble(bikalat);
        dest.writeDouble(bikelng);
        dest.writeString(licenseplate);
        dest.writeString(model);
        dest.writeInt(runnerid);
        dest.writeDouble(runnerlat);
        dest.writeDouble(runnerlng);
        dest.writeString(distanceinmeters);
        dest.writeParcelable(pricing, flags);
        dest.writeString(timeinminutes);
        dest.writeString(image);
        dest.writeString(runner_cell_no);
        dest.writeString(address);
        dest.writeString(image);
        dest.writeString(estimation_string);
    }
}
