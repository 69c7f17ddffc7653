/*
 * Carries the boolean flag from an error response's data object, filled by Gson from the
 * PAYTM_BALANCE_LOW key and passed between Android components as a Parcelable; the three-valued
 * flag is packed into one byte.
 */
package com.weldevel.app.models.ResponseError;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Data implements Parcelable {

    @SerializedName("PAYTM_BALANCE_LOW")
    private Boolean mPAYTMBALANCELOW;

    protected Data(Parcel in) {
        byte tmpMPAYTMBALANCELOW = in.readByte();
        // Decodes the byte written by writeToParcel: 0 gives null, 1 gives true, and 2, or any
        // other nonzero byte, gives false.
        mPAYTMBALANCELOW = tmpMPAYTMBALANCELOW == 0 ? null : tmpMPAYTMBALANCELOW == 1;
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

    public Boolean getPAYTMBALANCELOW() {
        return mPAYTMBALANCELOW;
    }

    public void setPAYTMBALANCELOW(Boolean PAYTMBALANCELOW) {
        mPAYTMBALANCELOW = PAYTMBALANCELOW;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mPAYTMBALANCELOW == null ? 0 : mPAYTMBALANCELOW ? 1 : 2));
    }
}
