/*
 * Holds the booking id returned when a bike is selected, mapped by Gson from booking_id and made
 * Parcelable so it can travel between Android components.
 */
package com.weldevel.app.models.SelectBike;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Data implements Parcelable {

    @SerializedName("booking_id")
    private Long mBookingId;

    protected Data(Parcel in) {
        // The presence byte written by writeToParcel comes first: 0 means no id was stored and
        // nothing else follows, and any other value means a long follows, so booking 42 reads as
        // byte 1 then 42.
        if (in.readByte() == 0) {
            mBookingId = null;
        } else {
            mBookingId = in.readLong();
        }
    }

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

    public Long getBookingId() {
        return mBookingId;
    }

    public void setBookingId(Long bookingId) {
        mBookingId = bookingId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mBookingId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mBookingId);
        }
    }
}
