/*
 * Holds a promo code result from a JSON response (the code, a message and a status flag), filled
 * by Gson, and copies itself through an Android Parcel. The constructor reads code, message and
 * status in the same order writeToParcel writes them. Data nests this object through
 * writeParcelable and readParcelable.
 */
package com.weldevel.app.models.wallet_check;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Promocode implements Parcelable {

    @SerializedName("code")
    private String mCode;
    @SerializedName("message")
    private String mMessage;
    @SerializedName("status")
    private Boolean mStatus;

    protected Promocode(Parcel in) {
        mCode = in.readString();
        mMessage = in.readString();
        byte tmpMStatus = in.readByte();
        // Byte 0 restores null, 1 restores true, and 2 (or any other value) restores false.
        mStatus = tmpMStatus == 0 ? null : tmpMStatus == 1;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public Boolean getStatus() {
        return mStatus;
    }

    public void setStatus(Boolean status) {
        mStatus = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCode);
        dest.writeString(mMessage);
        // Writes 0 for a null status, 1 for true and 2 for false, so the reader can keep all three
        // states apart.
        dest.writeByte((byte) (mStatus == null ? 0 : mStatus ? 1 : 2));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Promocode> CREATOR = new Parcelable.Creator<Promocode>() {
        @Override
        public Promocode createFromParcel(Parcel in) {
            return new Promocode(in);
        }

        @Override
        public Promocode[] newArray(int size) {
            return new Promocode[size];
        }
    };

}
