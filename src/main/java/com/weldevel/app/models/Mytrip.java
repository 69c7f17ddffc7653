/*
 * Describes one booked trip as a set of strings plus a charge list, a hub flag and a creation
 * time, filled by Gson and sent between Android components as a Parcelable. Fields without
 * @SerializedName take their JSON key from the field name itself, while the charge list comes from
 * "tariff" and is rebuilt through MyTrip_ApproCharges.CREATOR. writeToParcel and the parcel
 * constructor must handle every field in the same sequence. Two orderings exist:
 * sort_array_basedate parses trip_placed_time as epoch milliseconds and puts newer trips first,
 * and compareTo compares the raw strings.
 */
package com.weldevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class Mytrip implements Parcelable, Comparable<Mytrip>
{
    // Orders trips newest first by placed time
    public static Comparator<Mytrip> sort_array_basedate =  new Comparator<Mytrip>()
    {
        // Parses both placed times with Long.parseLong, so a null or non-numeric value throws
        // NumberFormatException out of the sort. Each number becomes a Timestamp and then a Date
        // holding the same milliseconds, and the pair is compared in reverse: with n1 at 1000 and
        // n2 at 2000, d2.compareTo(d1) is positive, so n2 sorts ahead of n1.
        public int compare(Mytrip n1, Mytrip n2)
        {
            Timestamp date1=null,date2=null;
            date1 = new Timestamp(Long.parseLong(n1.getTrip_placed_time()));
            date2 = new Timestamp(Long.parseLong(n2.getTrip_placed_time()));
             Date d1 = null,d2=null;
            try {
                 d1 = new Date(date1.getTime());
                 d2 = new Date(date2.getTime());
            }catch (Exception e)
            {e.printStackTrace();
            }
            return d2.compareTo(d1);
        }
    };
    /**
     * Compares the placed times as text in ascending order. This matches numeric order only when
     * both strings have the same number of digits, as with "2000" before "3000", and a null
     * trip_placed_time on this trip throws NullPointerException.
     */
    @Override
    public int compareTo(Mytrip another) {

        return this.getTrip_placed_time().compareTo(another.getTrip_placed_time());
    }
    private String access_code;
    private String booking_id;
    private String booking_status;
    private String booking_type;
    private String end_address;
    private String end_time;
    private String license_plate;
    private String model_image;
    private String model_name;
    private String start_address;
    private String start_time;
    private String trip_cost;
    private String trip_placed_time;
    /**
     * Filled from the JSON key "tariff"; it stays null when the key is absent, and that null
     * survives a parcel round trip.
     */
    @Expose
    @SerializedName("tariff")
    private ArrayList<MyTrip_ApproCharges> approxChargesArraylist;
    private boolean isHubTrip;
    /**
     * Written with writeValue as a boxed Long and read back through readValue with a cast and
     * unboxing. The field is a primitive, so a value is always written, 0 when it was never set.
     */
    private long created_on;

    public void setCreated_on(long created_on) {
        this.created_on = created_on;
    }

    public long getCreated_on() {
        return created_on;
    }

    public void setIsHubTrip(boolean isHubTrip) {
        this.isHubTrip = isHubTrip;
    }

    public boolean isHubTrip() {
        return isHubTrip;
    }

    public ArrayList<MyTrip_ApproCharges> getApproxChargesArraylist() {
        return approxChargesArraylist;
    }

    public void setApproxChargesArraylist(ArrayList<MyTrip_ApproCharges> approxChargesArraylist) {
        this.approxChargesArraylist = approxChargesArraylist;
    }

    public String getTrip_placed_time() {
        return trip_placed_time;
    }

    public void setTrip_placed_time(String trip_placed_time) {
        this.trip_placed_time = trip_placed_time;
    }

    public String getAccess_code() {
        return access_code;
    }

     public void setAccess_code(String access_code) {
        this.access_code = access_code;
    }

    public String getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(String booking_id) {
        this.booking_id = booking_id;
    }

    public String getBooking_status() {
        return booking_status;
    }

    public void setBooking_status(String booking_status) {
        this.booking_status = booking_status;
    }

    public String getBooking_type() {
        return booking_type;
    }

    public void setBooking_type(String booking_type) {
        this.booking_type = booking_type;
    }

    public String getEnd_address() {
        return end_address;
    }

    public void setEnd_address(String end_address) {
        this.end_address = end_address;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getLicense_plate() {
        return license_plate;
    }

    public void setLicense_plate(String license_plate) {
        this.license_plate = license_plate;
    }

    public String getModel_image() {
        return model_image;
    }

    public void setModel_image(String model_image) {
        this.model_image = model_image;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getStart_address() {
        return start_address;
    }

    public void setStart_address(String start_address) {
        this.start_address = start_address;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getTrip_cost() {
        return trip_cost;
    }

    public void setTrip_cost(String trip_cost) {
        this.trip_cost = trip_cost;
    }

    public static final Creator<Mytrip> CREATOR = new Creator<Mytrip>() {
        @Override
        public Mytrip createFromParcel(Parcel in) {
            return new Mytrip(in);
        }

        @Override
        public Mytrip[] newArray(int size) {
            return new Mytrip[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the thirteen strings, then the charge list, the hub flag as one byte (1 or 0) and the
     * creation time. The constructor below reads in exactly this sequence, so a new field has to
     * go at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(access_code);
        dest.writeString(booking_id);
        dest.writeString(booking_status);
        dest.writeString(booking_type);
        dest.writeString(end_address);
        dest.writeString(end_time);
        dest.writeString(license_plate);
        dest.writeString(model_image);
        dest.writeString(model_name);
        dest.writeString(start_address);
        dest.writeString(start_time);
        dest.writeString(trip_cost);
        dest.writeString(trip_placed_time);
        dest.writeTypedList(approxChargesArraylist);
        dest.writeByte((byte) (isHubTrip ? 1 : 0));
        dest.writeValue(created_on);
    }

    /**
     * Leaves every field at its default: null for the strings and the list, false for the flag and
     * 0 for the time.
     */
    public Mytrip()
    {}
    protected Mytrip(Parcel in) {
        access_code = in.readString();
        booking_id = in.readString();
        booking_status = in.readString();
        booking_type = in.readString();
        end_address = in.readString();
        end_time = in.readString();
        license_plate = in.readString();
        model_image = in.readString();
        model_name = in.readString();
        start_address = in.readString();
        start_time = in.readString();
        trip_cost = in.readString();
        trip_placed_time = in.readString();
        // Gives null when null was written, otherwise a new ArrayList built with
        // MyTrip_ApproCharges.CREATOR.
        approxChargesArraylist = in.createTypedArrayList(MyTrip_ApproCharges.CREATOR);
        // Any nonzero byte counts as true, matching the 1 or 0 written above.
        isHubTrip = in.readByte() != 0;
        created_on = (Long) in.readValue(Long.class.getClassLoader());
    }
}
