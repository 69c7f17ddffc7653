/*
 * Holds the cost, distance, time, pending amount, wallet limits and payment methods that Gson
 * reads from JSON, and passes them between Android components as a Parcelable. Each boxed number
 * is written as a flag byte, 0 for null and 1 for present, followed by the value only when
 * present. The Parcel constructor reads the flags and values back in the same order. Wallet limits
 * go through WalletLimit's own Parcelable methods.
 */
package com.weldevel.app.models.selectdestination;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data implements Parcelable {

    @SerializedName("cost")
    private Double mCost;
    @SerializedName("distance")
    private Long mDistance;
    @SerializedName("time")
    private Long mTime;
    @SerializedName("walletLimit")
    private List<WalletLimit> mWalletLimit;
    @SerializedName("pending_amount")
    private Double mPendingAmount;
    @SerializedName("payment_methods")
    private ArrayList<String> mPaymentMethods;

    /**
     * Reads each flag byte before deciding whether a value follows; for example, a null mCost
     * writes only byte 0, so the next byte read belongs to mDistance.
     */
    protected Data(Parcel in) {
        if (in.readByte() == 0) {
            this.mCost = null;
        } else {
            this.mCost = in.readDouble();
        }

        if (in.readByte() == 0) {
            this.mDistance = null;
        } else {
            this.mDistance = in.readLong();
        }
        if (in.readByte() == 0) {
            this.mTime = null;
        } else {
            this.mTime = in.readLong();
        }
        // Rebuilds the list one element at a time with WalletLimit.CREATOR; a list written as null
        // reads back as null.
        this.mWalletLimit = in.createTypedArrayList(WalletLimit.CREATOR);
        if (in.readByte() == 0) {
            this.mPendingAmount = null;
        } else {
            this.mPendingAmount = in.readDouble();
        }
        // Reads the String list written last by writeToParcel, so this must stay the final read.
        this.mPaymentMethods = in.createStringArrayList();
    }

    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel source) {
            return new Data(source);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };

    public Double getCost() {
        return mCost;
    }

    public void setCost(Double mCost) {
        this.mCost = mCost;
    }

    public Long getDistance() {
        return mDistance;
    }

    public void setDistance(Long mDistance) {
        this.mDistance = mDistance;
    }

    public Long getTime() {
        return mTime;
    }

    public void setTime(Long mTime) {
        this.mTime = mTime;
    }

    public List<WalletLimit> getWalletLimit() {
        return mWalletLimit;
    }

    public Double getmPendingAmount() {
        return mPendingAmount;
    }

    /**
     * Returns this, so the call can be chained with setmPaymentMethods.
     */
    public Data setmPendingAmount(Double mPendingAmount) {
        this.mPendingAmount = mPendingAmount;
        return this;
    }

    public ArrayList<String> getmPaymentMethods() {
        return mPaymentMethods;
    }

    public Data setmPaymentMethods(ArrayList<String> mPaymentMethods) {
        this.mPaymentMethods = mPaymentMethods;
        return this;
    }

    public void setWalletLimit(List<WalletLimit> mWalletLimit) {
        this.mWalletLimit = mWalletLimit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag byte lets a missing cost come back as null rather than 0.0, because a primitive
        // write cannot represent null.
        if (mCost == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.mCost);
        }
        if (this.mDistance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.mDistance);
        }
        if (this.mTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.mTime);
        }
        // Writes the element count followed by each WalletLimit's own fields, matching the
        // createTypedArrayList call in the constructor.
        dest.writeTypedList(this.mWalletLimit);
        if (this.mPendingAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.mPendingAmount);
        }
        dest.writeStringList(this.mPaymentMethods);
    }
}
