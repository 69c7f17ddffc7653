/*
 * Holds one label and value pair of trip charges as two strings. Gson fills it from the JSON keys
 * "label" and "value", and it travels between Android components as a Parcelable that CREATOR
 * rebuilds one item or one array at a time.
 */
package com.weldevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MyTrip_ApproCharges implements Parcelable {

    @SerializedName("label")
    private String approxName;
    @SerializedName("value")
    private String approxValue;

    /**
     * Reads in the same order writeToParcel writes, name then value; swapping the two reads would
     * put each string into the other field.
     */
    protected MyTrip_ApproCharges(Parcel in) {
        approxName = in.readString();
        approxValue = in.readString();
    }

    public static final Creator<MyTrip_ApproCharges> CREATOR = new Creator<MyTrip_ApproCharges>() {
        @Override
        public MyTrip_ApproCharges createFromParcel(Parcel in) {
            return new MyTrip_ApproCharges(in);
        }

        @Override
        public MyTrip_ApproCharges[] newArray(int size) {
            return new MyTrip_ApproCharges[size];
        }
    };

    public String getApproxName() {
        return approxName;
    }

    public void setApproxName(String approxName) {
        this.approxName = approxName;
    }

    public String getApproxValue() {
        return approxValue;
    }

    public void setApproxValue(String approxValue) {
        this.approxValue = approxValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(approxName);
        parcel.writeString(approxValue);
    }
}
