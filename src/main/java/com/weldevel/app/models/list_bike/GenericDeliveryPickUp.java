/*
 * Turns either a Delivery or a Pickup into one record type, with isDelivery recording which
 * constructor built it. The delivery path copies the runner's id, position and phone number but no
 * walk values. The pickup path copies walk distance and time and leaves the runner fields at 0 or
 * null. markerPos is kept as given, and lat and lng are filled only through their setters. The
 * whole record, including those fields, round-trips through a Parcel in one fixed order.
 */
package com.weldevel.app.models.list_bike;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Modal class that deals with common attributes of {@link Delivery} and {@link Pickup}.
 * Builds itself with the help of any of two.
 *
 */
public class GenericDeliveryPickUp implements Parcelable {

    public static final Creator<GenericDeliveryPickUp> CREATOR = new Creator<GenericDeliveryPickUp>() {
        @Override
        public GenericDeliveryPickUp createFromParcel(Parcel in) {
            return new GenericDeliveryPickUp(in);
        }

        @Override
        public GenericDeliveryPickUp[] newArray(int size) {
            return new GenericDeliveryPickUp[size];
        }
    };
    boolean isDelivery;//if boolean is true, means this came from delivery
    String timeinminutes;
    Pricing pricing;
    int bikeid;
    double bikalat;
    double bikelng;
    String licenseplate;
    String model;
    /**
     * runnerid, runnerlat, runnerlng and runner_cell_no are set only by the Delivery constructor.
     * A record built from a Pickup keeps them at 0, 0.0 and null.
     */
    int runnerid;
    double runnerlat;
    double runnerlng;
    String runner_cell_no;
    String address;
    String image;
    /**
     * walk_distance and walk_time are set only by the Pickup constructor, and they stay null in a
     * record built from a Delivery.
     */
    String walk_distance;
    String walk_time;
    String estimation_string;
    /**
     * Stored unchanged from the constructor argument and then parcelled. Nothing here checks its
     * range or ties it to a list.
     */
    int markerPos;

    public String getEstimation_string() {
        return estimation_string;
    }

    public void setEstimation_string(String estimation_string) {
        this.estimation_string = estimation_string;
    }

    /**
     * Neither constructor fills lat and lng, so they stay 0.0 until setLat and setLng are called.
     * They are still written to and read from the Parcel either way.
     */
    double lat;
    double lng;

    public int getMarkerPos() {
        return markerPos;
    }

    public void setMarkerPos(int markerPos) {
        this.markerPos = markerPos;
    }

    /**
     * Copies every shared field from the Delivery and marks the record as a delivery. Delivery's
     * distance string is not copied, and walk_distance and walk_time stay null.
     */
    public GenericDeliveryPickUp(Delivery delivery, int markerPos) {
        isDelivery=true;
        this.timeinminutes = delivery.getTimeinminutes();
        this.pricing = delivery.getPricing();
        this.bikeid = delivery.getBikeid();
        this.bikalat = delivery.getBikalat();
        this.bikelng = delivery.getBikelng();
        this.licenseplate = delivery.getLicenseplate();
        this.model = delivery.getModel();
        this.runnerid = delivery.getRunnerid();
        this.runnerlat = delivery.getRunnerlat();
        this.runnerlng = delivery.getRunnerlng();
        this.runner_cell_no = delivery.getRunner_cell_no();
        this.address = delivery.getAddress();
        this.image = delivery.getImage();
        this.estimation_string=delivery.getEstimation_string();
        this.markerPos=markerPos;
    }

    /**
     * Marks the record as a pickup and copies the fields Pickup has in common with Delivery, plus
     * its walk distance and walk time. The runner fields are left untouched.
     */
    public GenericDeliveryPickUp(Pickup pickup, int markerPos) {
        isDelivery=false;
        this.timeinminutes = pickup.getTimeinminutes();
        this.pricing = pickup.getPricing();
        this.bikeid = pickup.getBikeid();
        this.bikalat = pickup.getBikalat();
        this.bikelng = pickup.getBikelng();
        this.licenseplate = pickup.getLicenseplate();
        this.model = pickup.getModel();
        this.address = pickup.getAddress();
        this.image = pickup.getImage();
        this.walk_distance = pickup.getWalk_distance();
        this.walk_time = pickup.getWalk_time();
        this.estimation_string=pickup.getEstimation_string();
        this.markerPos=markerPos;
    }

    /**
     * Reads the 20 values in writeToParcel's order. The flag becomes true for any nonzero byte, so
     * the 1 written for a delivery restores isDelivery as true and 0 restores false.
     */
    protected GenericDeliveryPickUp(Parcel in) {
        isDelivery = in.readByte() != 0;
        timeinminutes = in.readString();
        pricing = in.readParcelable(Pricing.class.getClassLoader());
        bikeid = in.readInt();
        bikalat = in.readDouble();
        bikelng = in.readDouble();
        licenseplate = in.readString();
        model = in.readString();
        runnerid = in.readInt();
        runnerlat = in.readDouble();
        runnerlng = in.readDouble();
        runner_cell_no = in.readString();
        address = in.readString();
        image = in.readString();
        walk_distance=in.readString();
        walk_time=in.readString();
        estimation_string = in.readString();
        markerPos = in.readInt();
        lat = in.readDouble();
        lng = in.readDouble();
    }

    public boolean isDelivery() {
        return isDelivery;
    }

    /**
     * Only the flag changes. The fields copied by the constructor stay as they were.
     */
    public void setDelivery(boolean delivery) {
        isDelivery = delivery;
    }

    public String getTimeinminutes() {
        return timeinminutes;
    }

    public void setTimeinminutes(String timeinminutes) {
        this.timeinminutes = timeinminutes;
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

    public String getRunner_cell_no() {
        return runner_cell_no;
    }

    public void setRunner_cell_no(String runner_cell_no) {
        this.runner_cell_no = runner_cell_no;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 20 values in the order the Parcel constructor reads them. isDelivery goes out as a
     * byte, 1 for true and 0 for false. lat, lng and markerPos are written even if they were never
     * set.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isDelivery ? 1 : 0));
        dest.writeString(timeinminutes);
        // A null pricing is written as a null marker, and readParcelable returns null for it.
        dest.writeParcelable(pricing, flags);
        dest.writeInt(bikeid);
        dest.writeDouble(bikalat);
        dest.writeDouble(bikelng);
        dest.writeString(licenseplate);
        dest.writeString(model);
        dest.writeInt(runnerid);
        dest.writeDouble(runnerlat);
        dest.writeDouble(runnerlng);
        dest.writeString(runner_cell_no);
        dest.writeString(address);
        dest.writeString(image);
        dest.writeString(walk_distance);
        dest.writeString(walk_time);
        dest.writeString(estimation_string);
        dest.writeInt(markerPos);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }
}
