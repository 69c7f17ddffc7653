/*
 * Holds the details of one booking: bike model and image, number plate, pickup and drop points,
 * distance, estimates, messages, coordinates as strings, a trip start time and an access code. It
 * moves these across Android components as a Parcelable. It also implements GsonSerializable, and
 * with no @SerializedName annotations Gson's default naming maps each JSON key to the field name
 * exactly as written, underscores included. The parcel's write and read sides follow their own
 * order, not the declaration order, so the two must always be changed together.
 */
package com.weldevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldevel.app.utils.GsonSerializable;

public class BookingDetails implements Parcelable, GsonSerializable {
    /**
     * Fields are package-private, so code in com.weldevel.app.models can read and write them
     * without going through the accessors.
     */
    String dest_time_msg;
    String bike_model;
    String booking_id;
    String time_msg;
    String bike_img;
    String number_plate;
    String pick_up;
    String drop;
    String distance;
    String approx_time;
    String approx_charges;
    String msg;
    String bike_latitude;
    String bike_longitude;
    String dest_latitude;
    /**
     * A boxed Long, so it can hold null as well as a time; the parcel code carries that null
     * through writeValue and readValue.
     */
    Long trip_start_time;
    String estimatedCost;
    String dest_longitude;
    String accesscode;

    public String getDest_time_msg() {
        return dest_time_msg;
    }

    public void setDest_time_msg(String dest_time_msg) {
        this.dest_time_msg = dest_time_msg;
    }

    public String getTime_msg () {
        return time_msg;
    }

    public void setTime_msg (String time_msg) {
        this.time_msg = time_msg;
    }

    public String getBike_img () {
        return bike_img;
    }

    public void setBike_img (String bike_img) {
        this.bike_img = bike_img;
    }

    public String getBike_model () {
        return bike_model;
    }

    public void setBike_model (String bike_model) {
        this.bike_model = bike_model;
    }

    public String getBooking_id () {
        return booking_id;
    }

    public void setBooking_id (String booking_id) {
        this.booking_id = booking_id;
    }

    public String getNumber_plate () {
        return number_plate;
    }

    public void setNumber_plate (String number_plate) {
        this.number_plate = number_plate;
    }

    public String getPick_up () {
        return pick_up;
    }

    public void setPick_up (String pick_up) {
        this.pick_up = pick_up;
    }

    public String getDrop () {
        return drop;
    }

    public void setDrop (String drop) {
        this.drop = drop;
    }

    public String getDistance () {
        return distance;
    }

    public void setDistance (String distance) {
        this.distance = distance;
    }

    public String getApprox_time () {
        return approx_time;
    }

    public void setApprox_time (String approx_time) {
        this.approx_time = approx_time;
    }

    public String getApprox_charges () {
        return approx_charges;
    }

    public void setApprox_charges (String approx_charges) {
        this.approx_charges = approx_charges;
    }

    public String getMsg () {
        return msg;
    }

    public void setMsg (String msg) {
        this.msg = msg;
    }

    public Long getTrip_start_time() {
        return trip_start_time;
    }

    public void setTrip_start_time(Long trip_start_time) {
        this.trip_start_time = trip_start_time;
    }

    public String getEstimatedCost() {
        return estimatedCost;
    }

    public void setEstimatedCost(String estimatedCost) {
        this.estimatedCost = estimatedCost;
    }

    public String getDest_latitude() {
        return dest_latitude;
    }

    public void setDest_latitude(String dest_latitude) {
        this.dest_latitude = dest_latitude;
    }

    public String getDest_longitude() {
        return dest_longitude;
    }

    public void setDest_longitude(String dest_longitude) {
        this.dest_longitude = dest_longitude;
    }

    public String getBike_latitude() {
        return bike_latitude;
    }

    public void setBike_latitude(String bike_latitude) {
        this.bike_latitude = bike_latitude;
    }

    public String getBike_longitude() {
        return bike_longitude;
    }

    public void setBike_longitude(String bike_longitude) {
        this.bike_longitude = bike_longitude;
    }

    public String getAccesscode() {
        return accesscode;
    }

    public void setAccesscode(String accesscode) {
        this.accesscode = accesscode;
    }

    /**
     * Returns 0 because none of the written fields carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the contract for the Parcel constructor. dest_latitude follows msg, and
     * bike_latitude and bike_longitude come near the end, unlike in the declarations. Moving one
     * line without moving its partner below shifts every later read onto the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dest_time_msg);
        dest.writeString(this.bike_model);
        dest.writeString(this.booking_id);
        dest.writeString(this.time_msg);
        dest.writeString(this.bike_img);
        dest.writeString(this.number_plate);
        dest.writeString(this.pick_up);
        dest.writeString(this.drop);
        dest.writeString(this.distance);
        dest.writeString(this.approx_time);
        dest.writeString(this.approx_charges);
        dest.writeString(this.msg);
        dest.writeString(this.dest_latitude);
        // writeValue records a type tag before the value, so a null trip_start_time survives the
        // round trip, which writeLong could not carry.
        dest.writeValue(this.trip_start_time);
        dest.writeString(this.estimatedCost);
        dest.writeString(this.dest_longitude);
        dest.writeString(this.bike_latitude);
        dest.writeString(this.bike_longitude);
        dest.writeString(this.accesscode);
    }

    /**
     * Empty constructor for building an instance by hand and filling it through the setters.
     */
    public BookingDetails() {
    }

    /**
     * Reads in exactly the sequence writeToParcel writes. For example, the thirteenth slot is
     * dest_latitude, then the tagged Long, then estimatedCost.
     */
    protected BookingDetails(Parcel in) {
        this.dest_time_msg = in.readString();
        this.bike_model = in.readString();
        this.booking_id = in.readString();
        this.time_msg = in.readString();
        this.bike_img = in.readString();
        this.number_plate = in.readString();
        this.pick_up = in.readString();
        this.drop = in.readString();
        this.distance = in.readString();
        this.approx_time = in.readString();
        this.approx_charges = in.readString();
        this.msg = in.readString();
        this.dest_latitude = in.readString();
        // readValue returns Object, so the cast to Long is needed; a null that was written comes
        // back as null.
        this.trip_start_time = (Long) in.readValue(Long.class.getClassLoader());
        this.estimatedCost = in.readString();
        this.dest_longitude = in.readString();
        this.bike_latitude = in.readString();
        this.bike_longitude = in.readString();
        this.accesscode = in.readString();
    }

    /**
     * Framework hook that rebuilds a booking from a Parcel and allocates arrays for typed lists.
     */
    public static final Creator<BookingDetails> CREATOR = new Creator<BookingDetails>() {
        @Override
        public BookingDetails createFromParcel(Parcel source) {
            return new BookingDetails(source);
        }

        @Override
        public BookingDetails[] newArray(int size) {
            return new BookingDetails[size];
        }
    };
}
