/*
 * Holds one name/value pair read from the JSON keys "name" and "value", and lets it travel between
 * Android components as a Parcelable.
 */
package com.weldevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ApproCharges implements Parcelable {
    @SerializedName("name")
    private String approxName;

    @SerializedName("value")
    private String approxValue;

    /**
     * Reads the two strings in the same order writeToParcel writes them; swapping either side
     * would swap name and value on arrival.
     */
    protected ApproCharges(Parcel in) {
        approxName = in.readString();
        approxValue = in.readString();
    }

    /**
     * The Android framework uses this to rebuild single instances and arrays when unparceling.
     */
    public static final Creator<ApproCharges> CREATOR = new Creator<ApproCharges>() {
        @Override
        public ApproCharges createFromParcel(Parcel in) {
            return new ApproCharges(in);
        }

        @Override
        public ApproCharges[] newArray(int size) {
            return new ApproCharges[size];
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(approxName);
        dest.writeString(approxValue);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
