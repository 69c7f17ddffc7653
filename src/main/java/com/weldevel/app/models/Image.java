/*
 * Carries no fields: writeToParcel writes nothing and the Parcel constructor reads nothing. This
 * keeps the two in step for whatever follows in the same Parcel.
 */
package com.weldevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A vehicle's image entry; it travels in a Parcel with the vehicle. */
public class Image implements Parcelable {
    public Image() {
    }

    protected Image(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild entries and typed arrays from a Parcel.
     */
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
