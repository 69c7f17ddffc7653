/*
 * Gson-mapped container for three lists of bike entries (delivery, pickup and nearestBikes) that
 * Android can pass between components as a Parcelable. nearestBikes reuses the Pickup element
 * type, so both Pickup lists are parcelled with Pickup.CREATOR. The three lists are written and
 * read back in one fixed order.
 */
package com.weldevel.app.models.list_bike;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Data implements Parcelable {
    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel in) {
            return new Data(in);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };
    @SerializedName("delivery")
    @Expose
    ArrayList<Delivery> delivery;
    @SerializedName("pickup")
    @Expose
    ArrayList<Pickup> pickup;

    public ArrayList<Pickup> getNearestBikes() {
        return nearestBikes;
    }

    public void setNearestBikes(ArrayList<Pickup> nearestBikes) {
        this.nearestBikes = nearestBikes;
    }

    @SerializedName("nearestBikes")
    @Expose
    ArrayList<Pickup> nearestBikes;

    /**
     * Each createTypedArrayList call reads one list in the order writeToParcel wrote it. A list
     * written as null comes back as null, not as an empty list.
     */
    protected Data(Parcel in) {
        delivery = in.createTypedArrayList(Delivery.CREATOR);
        pickup = in.createTypedArrayList(Pickup.CREATOR);
        nearestBikes = in.createTypedArrayList(Pickup.CREATOR);
    }

    public ArrayList<Delivery> getDelivery() {
        return delivery;
    }

    public void setDelivery(ArrayList<Delivery> delivery) {
        this.delivery = delivery;
    }

    public ArrayList<Pickup> getPickup() {
        return pickup;
    }

    public void setPickup(ArrayList<Pickup> pickup) {
        this.pickup = pickup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Swapping these writes without swapping the reads would make Delivery.CREATOR parse bytes
        // that were written for Pickup.
        dest.writeTypedList(delivery);
        dest.writeTypedList(pickup);
        dest.writeTypedList(nearestBikes);
    }
}
