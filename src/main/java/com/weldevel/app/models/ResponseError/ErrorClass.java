/*
 * Holds an error response body made of a nested Data object, a message and a numeric status,
 * mapped by Gson from the data, msg and status keys, and made Parcelable. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, so a change to one must be
 * matched in the other.
 */
package com.weldevel.app.models.ResponseError;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ErrorClass implements Parcelable {

    @SerializedName("data")
    private Data mData;
    @SerializedName("msg")
    private String mMsg;
    @SerializedName("status")
    private Long mStatus;

    protected ErrorClass(Parcel in) {
        mData = in.readParcelable(Data.class.getClassLoader());
        mMsg = in.readString();
        // A leading flag byte marks whether a status follows, since a null Long cannot be written
        // directly; for status 404 the parcel holds byte 1 then 404, and for null only byte 0.
        if (in.readByte() == 0) {
            mStatus = null;
        } else {
            mStatus = in.readLong();
        }
    }

    public static final Creator<ErrorClass> CREATOR = new Creator<ErrorClass>() {
        @Override
        public ErrorClass createFromParcel(Parcel in) {
            return new ErrorClass(in);
        }

        @Override
        public ErrorClass[] newArray(int size) {
            return new ErrorClass[size];
        }
    };

    public Data getData() { return mData; }

    public void setData(Data data) { mData = data; }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public Long getStatus() {
        return mStatus;
    }

    public void setStatus(Long status) {
        mStatus = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mData, flags);
        dest.writeString(mMsg);
        if (mStatus == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mStatus);
        }
    }
}
