/*
 * Holds billing amounts, credit usage, a message and a status, which Gson fills from the JSON keys
 * named in @SerializedName and which travels between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel must handle the fields in one fixed order: applied amount,
 * message, non-promotional credit, price after applying, price with tax, promotional credit, total
 * billing, status, tax amount. Each float is written as a presence byte, followed by the value
 * only when it is non-zero. The nullable status is written as a single three-state byte.
 */
package com.weldevel.app.models.wallet_check;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Wallet implements Parcelable {

    @SerializedName("applied_amount")
    private float mAppliedAmount;
    @SerializedName("message")
    private String mMessage;
    @SerializedName("non_promotional_credit_used")
    private float mNonPromotionalCreditUsed;
    @SerializedName("price_after_applying_amount")
    private float mPriceAfterApplyingAmount;

    @SerializedName("tax_amount")
    private float mTaxAmount;

    @SerializedName("price_with_tax")
    private float mPriceWithTax;

    @SerializedName("promotional_credit_used")
    private float mPromotionalCreditUsed;
    /**
     * Boxed Boolean, so a status missing from the JSON stays null; the parcel code keeps that
     * third state.
     */
    @SerializedName("status")
    private Boolean mStatus;

    @SerializedName("total_billing_amount")
    public float mTotalBillingAmount;


    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side shifts
     * every later read onto the wrong bytes.
     */
    protected Wallet(Parcel in) {
        // A 0 byte means the value was zero and no float follows, so nothing more is read for this
        // field.
        if (in.readByte() == 0) {
            mAppliedAmount = 0;
        } else {
            mAppliedAmount = in.readFloat();
        }
        mMessage = in.readString();
        if (in.readByte() == 0) {
            mNonPromotionalCreditUsed = 0;
        } else {
            mNonPromotionalCreditUsed = in.readFloat();
        }
        if (in.readByte() == 0) {
            mPriceAfterApplyingAmount = 0;
        } else {
            mPriceAfterApplyingAmount = in.readFloat();
        }
        if (in.readByte() == 0) {
            mPriceWithTax = 0;
        } else {
            mPriceWithTax = in.readFloat();
        }
        if (in.readByte() == 0) {
            mPromotionalCreditUsed = 0;
        } else {
            mPromotionalCreditUsed = in.readFloat();
        }

        if (in.readByte() == 0) {
            mTotalBillingAmount = 0;
        } else {
            mTotalBillingAmount = in.readFloat();
        }

        byte tmpMStatus = in.readByte();
        // 0 becomes null, 1 becomes true, and any other value (writeToParcel uses 2) becomes
        // false.
        mStatus = tmpMStatus == 0 ? null : tmpMStatus == 1;
        // Tax amount comes last, after status, to match its position in writeToParcel rather than
        // its declaration order.
        if (in.readByte() == 0) {
            mTaxAmount = 0;
        } else {
            mTaxAmount = in.readFloat();
        }
    }

    /**
     * Android looks up this static CREATOR to rebuild single Wallet objects and arrays from a
     * Parcel.
     */
    public static final Creator<Wallet> CREATOR = new Creator<Wallet>() {
        @Override
        public Wallet createFromParcel(Parcel in) {
            return new Wallet(in);
        }

        @Override
        public Wallet[] newArray(int size) {
            return new Wallet[size];
        }
    };

    public float getAppliedAmount() {
        return mAppliedAmount;
    }

    /**
     * The Long is unboxed and widened to float, so a null argument throws NullPointerException.
     * The other Long setters behave the same way.
     */
    public void setAppliedAmount(Long mAppliedAmount) {
        this.mAppliedAmount = mAppliedAmount;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public float getNonPromotionalCreditUsed() {
        return mNonPromotionalCreditUsed;
    }

    public void setNonPromotionalCreditUsed(Long mNonPromotionalCreditUsed) {
        this.mNonPromotionalCreditUsed = mNonPromotionalCreditUsed;
    }

    public float getPriceAfterApplyingAmount() {
        return mPriceAfterApplyingAmount;
    }

    public void setPriceAfterApplyingAmount(Long mPriceAfterApplyingAmount) {
        this.mPriceAfterApplyingAmount = mPriceAfterApplyingAmount;
    }

    public float getPriceWithTax() {
        return mPriceWithTax;
    }


    public float getTotalBillingAmount(float mTotalBillingAmount) {
        this.mTotalBillingAmount = mTotalBillingAmount;
        return mTotalBillingAmount;
    }

    public void setTotalBillingAmount(float mTotalBillingAmount) {
        this.mTotalBillingAmount = mTotalBillingAmount;
    }

    public void setPriceWithTax(float mPriceWithTax) {
        this.mPriceWithTax = mPriceWithTax;
    }

    public float getPromotionalCreditUsed() {
        return mPromotionalCreditUsed;
    }

    public void setPromotionalCreditUsed(Long mPromotionalCreditUsed) {
        this.mPromotionalCreditUsed = mPromotionalCreditUsed;
    }

    public Boolean getStatus() {
        return mStatus;
    }

    public void setStatus(Boolean mStatus) {
        this.mStatus = mStatus;
    }

    public float getTaxAmount() {
        return mTaxAmount;
    }

    public void setTaxAmount(float mTaxAmount) {
        this.mTaxAmount = mTaxAmount;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For example, 12.5 is written as byte 1 followed by 12.5f, while 0 is written as a lone
        // byte 0; the reader restores 0 in the second case.
        if (mAppliedAmount == 0) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeFloat(mAppliedAmount);
        }
        dest.writeString(mMessage);

        if (mNonPromotionalCreditUsed == 0) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeFloat(mNonPromotionalCreditUsed);
        }
        if (mPriceAfterApplyingAmount == 0) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeFloat(mPriceAfterApplyingAmount);
        }
        if (mPriceWithTax == 0) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeFloat(mPriceWithTax);
        }
        if (mPromotionalCreditUsed == 0) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeFloat(mPromotionalCreditUsed);
        }
        if (mTotalBillingAmount == 0) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeFloat(mTotalBillingAmount);
        }

        // null writes 0, true writes 1 and false writes 2, matching the decoding in the Parcel
        // constructor.
        dest.writeByte((byte) (mStatus == null ? 0 : mStatus ? 1 : 2));
        if (mTaxAmount == 0) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeFloat(mTaxAmount);
        }
    }
}
