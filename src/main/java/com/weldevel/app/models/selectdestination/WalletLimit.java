/*
 * Holds one label and value pair that Gson reads from JSON and that Data carries in its wallet
 * limit list. writeToParcel and the Parcel constructor keep the same order: label, then a flag
 * byte, then the value only when it is not null.
 */
package com.weldevel.app.models.selectdestination;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WalletLimit implements Parcelable {

    @SerializedName("label")
    private String mLabel;
    @SerializedName("value")
    private String mValue;

    /**
     * Data's createTypedArrayList calls this through CREATOR once for each list element.
     */
    protected WalletLimit(Parcel in) {
        this.mLabel = in.readString();
        // A flag of 0 means writeToParcel saw a null value and wrote no String after the flag.
        if (in.readByte() == 0) {
            this.mValue = null;
        } else {
            this.mValue = in.readString();
        }
    }

    public static final Creator<WalletLimit> CREATOR = new Creator<WalletLimit>() {
        @Override
        public WalletLimit createFromParcel(Parcel source) {
            return new WalletLimit(source);
        }

        @Override
        public WalletLimit[] newArray(int size) {
            return new WalletLimit[size];
        }
    };

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String mValue) {
        this.mValue = mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The label goes through writeString alone, which itself can carry null, while the value
        // uses an explicit flag byte; both read paths must match this layout exactly.
        dest.writeString(this.mLabel);
        if (this.mValue == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(this.mValue);
        }
    }
}
