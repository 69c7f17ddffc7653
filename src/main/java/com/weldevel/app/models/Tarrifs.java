/*
 * Gson model for a name/value pair, with the JSON "name" key stored in tarrifname, that also
 * implements Parcelable so it can pass between Android components. writeToParcel writes the name
 * and then the value, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order.
 */
package com.weldevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Tarrifs implements Parcelable {
    @SerializedName("name")
    private String tarrifname;

    public String getTarrifname() {
        return tarrifname;
    }

    public String getValue() {
        return value;
    }

    public static Creator<Tarrifs> getCREATOR() {
        return CREATOR;
    }

    public void setTarrifname(String tarrifname) {
        this.tarrifname = tarrifname;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @SerializedName("value")
    private String value;
    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel;
     * getCREATOR only returns it.
     */
    public static final Parcelable.Creator<Tarrifs> CREATOR = new Creator<Tarrifs>() {
        @Override
        public Tarrifs createFromParcel(Parcel source) {
            return new Tarrifs(source);
        }

        @Override
        public Tarrifs[] newArray(int size) {
            return new Tarrifs[size];
        }
    };

    /**
     * Reads must mirror the order in writeToParcel, name first and then value; changing the order
     * on either side swaps the two strings.
     */
    protected Tarrifs(Parcel in) {
        this.tarrifname = in.readString();
        this.value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tarrifname);
        dest.writeString(this.value);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
