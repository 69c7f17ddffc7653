/*
 * Holds a pricing breakdown from a JSON response: prices, discount, tax amount and labels, day and
 * hour counts, plus nested conditions, promo code and wallet objects, mapped from JSON keys by
 * Gson. It also copies itself through an Android Parcel: writeToParcel and the Parcel constructor
 * walk the fields in one fixed sequence and hand the Condition list, Promocode and Wallet to their
 * own parcel code. A field added on one side must be added at the same position on the other, or
 * every later value is read from the wrong bytes. Nullable numbers use a presence byte and the
 * Boolean a tri-state byte, the same encoding Condition and Promocode use.
 */
package com.weldevel.app.models.wallet_check;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data implements Parcelable {

    /**
     * Typed as a list of Object, so Gson fills it with its generic types, such as maps for JSON
     * objects and Double for numbers.
     */
    @SerializedName("accessories")
    private List<Object> mAccessories;
    @SerializedName("accessories_rental_total")
    private Long mAccessoriesRentalTotal;
    @SerializedName("bike_rental_total")
    private Long mBikeRentalTotal;
    /**
     * Each element is a Condition, which the parcel code writes and reads through Condition's own
     * writeToParcel and CREATOR.
     */
    @SerializedName("conditions")
    private List<Condition> mConditions;
    @SerializedName("discount")
    private Long mDiscount;
    @SerializedName("effective_price")
    private Long mEffectivePrice;
    @SerializedName("final_price")
    private Long mFinalPrice;
    @SerializedName("full_slab_price")
    private Long mFullSlabPrice;
    @SerializedName("hour_weekday")
    private Long mHourWeekday;
    @SerializedName("minimum_billing_message")
    private String mMinimumBillingMessage;
    @SerializedName("minimum_hours")
    private Long mMinimumHours;
    @SerializedName("no_of_days")
    private Long mNoOfDays;
    @SerializedName("no_of_hours")
    private Long mNoOfHours;
    /**
     * Nullable Boolean, so a missing JSON key stays null and the parcel keeps null, true and false
     * apart with a three-valued byte.
     */
    @SerializedName("pay_later")
    private Boolean mPayLater;
    @SerializedName("price_per_day")
    private Long mPricePerDay;
    @SerializedName("price_per_hour")
    private Long mPricePerHour;
    /**
     * The only floating-point field; unlike the Long fields its parcel form does not keep null
     * apart from 0.0.
     */
    @SerializedName("price_with_tax")
    private Double mPriceWithTax;
    @SerializedName("pricing_id")
    private Long mPricingId;
    /**
     * Nested object that Gson fills from the "promocode" JSON object and that is parceled as a
     * whole through writeParcelable.
     */
    @SerializedName("promocode")
    private Promocode mPromocode;
    @SerializedName("tax_amount")
    private Long mTaxAmount;
    @SerializedName("tax_name")
    private String mTaxName;
    @SerializedName("tax_string")
    private String mTaxString;
    @SerializedName("total_price")
    private Long mTotalPrice;
    /**
     * Nested object filled from the "wallet" JSON object and parceled the same way as the promo
     * code.
     */
    @SerializedName("wallet")
    private Wallet mWallet;
    @SerializedName("weekday_price")
    private Long mWeekdayPrice;
    @SerializedName("weekend_price")
    private Long mWeekendPrice;

    /**
     * Rebuilds the object from a Parcel filled by writeToParcel; each read consumes exactly the
     * bytes the matching write produced, so the reads must keep the write order field for field.
     */
    protected Data(Parcel in) {
        // A presence byte of 0 means the Long was null and no long follows; any other value means
        // the next eight bytes hold it. For example, a discount of 50 is read as byte 1, then 50.
        if (in.readByte() == 0) {
            mAccessoriesRentalTotal = null;
        } else {
            mAccessoriesRentalTotal = in.readLong();
        }
        if (in.readByte() == 0) {
            mBikeRentalTotal = null;
        } else {
            mBikeRentalTotal = in.readLong();
        }
        // Reads the Condition list with Condition.CREATOR; this works only because writeToParcel
        // writes the list at this same position, between the bike rental total and the discount.
        mConditions = in.createTypedArrayList(Condition.CREATOR);
        if (in.readByte() == 0) {
            mDiscount = null;
        } else {
            mDiscount = in.readLong();
        }
        if (in.readByte() == 0) {
            mEffectivePrice = null;
        } else {
            mEffectivePrice = in.readLong();
        }
        if (in.readByte() == 0) {
            mFinalPrice = null;
        } else {
            mFinalPrice = in.readLong();
        }
        if (in.readByte() == 0) {
            mFullSlabPrice = null;
        } else {
            mFullSlabPrice = in.readLong();
        }
        if (in.readByte() == 0) {
            mHourWeekday = null;
        } else {
            mHourWeekday = in.readLong();
        }
        // Strings carry their own null marker in a Parcel, so no presence byte comes before them.
        mMinimumBillingMessage = in.readString();
        if (in.readByte() == 0) {
            mMinimumHours = null;
        } else {
            mMinimumHours = in.readLong();
        }
        if (in.readByte() == 0) {
            mNoOfDays = null;
        } else {
            mNoOfDays = in.readLong();
        }
        if (in.readByte() == 0) {
            mNoOfHours = null;
        } else {
            mNoOfHours = in.readLong();
        }
        byte tmpMPayLater = in.readByte();
        // Byte 0 gives null, 1 gives true, and 2 (or any other value) gives false.
        mPayLater = tmpMPayLater == 0 ? null : tmpMPayLater == 1;
        if (in.readByte() == 0) {
            mPricePerDay = null;
        } else {
            mPricePerDay = in.readLong();
        }
        if (in.readByte() == 0) {
            mPricePerHour = null;
        } else {
            mPricePerHour = in.readLong();
        }
        // Flag 0 yields 0.0 rather than null. Because writeToParcel writes flag 0 for both null
        // and 0.0, a null price with tax comes back as 0.0 after a round trip.
        if (in.readByte() == 0) {
            mPriceWithTax = 0.0;
        } else {
            mPriceWithTax = in.readDouble();
        }
        if (in.readByte() == 0) {
            mPricingId = null;
        } else {
            mPricingId = in.readLong();
        }
        // readParcelable uses Promocode's class loader to resolve the class name that
        // writeParcelable stored; a null promo code written there comes back as null.
        mPromocode = in.readParcelable(Promocode.class.getClassLoader());
        if (in.readByte() == 0) {
            mTaxAmount = null;
        } else {
            mTaxAmount = in.readLong();
        }
        mTaxName = in.readString();
        mTaxString = in.readString();
        if (in.readByte() == 0) {
            mTotalPrice = null;
        } else {
            mTotalPrice = in.readLong();
        }
        // Resolves the nested wallet with Wallet's class loader, mirroring the writeParcelable
        // call in writeToParcel.
        mWallet = in.readParcelable(Wallet.class.getClassLoader());
        if (in.readByte() == 0) {
            mWeekdayPrice = null;
        } else {
            mWeekdayPrice = in.readLong();
        }
        if (in.readByte() == 0) {
            mWeekendPrice = null;
        } else {
            mWeekendPrice = in.readLong();
        }
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List<Object> getAccessories() {
        return mAccessories;
    }

    public void setAccessories(List<Object> accessories) {
        mAccessories = accessories;
    }

    public Long getAccessoriesRentalTotal() {
        return mAccessoriesRentalTotal;
    }

    public void setAccessoriesRentalTotal(Long accessoriesRentalTotal) {
        mAccessoriesRentalTotal = accessoriesRentalTotal;
    }

    public Long getBikeRentalTotal() {
        return mBikeRentalTotal;
    }

    public void setBikeRentalTotal(Long bikeRentalTotal) {
        mBikeRentalTotal = bikeRentalTotal;
    }

    /**
     * Returns the stored Condition list without copying it; the list may be null when the JSON had
     * no "conditions" key.
     */
    public List<Condition> getConditions() {
        return mConditions;
    }

    public void setConditions(List<Condition> conditions) {
        mConditions = conditions;
    }

    public Long getDiscount() {
        return mDiscount;
    }

    public void setDiscount(Long discount) {
        mDiscount = discount;
    }

    public Long getEffectivePrice() {
        return mEffectivePrice;
    }

    public void setEffectivePrice(Long effectivePrice) {
        mEffectivePrice = effectivePrice;
    }

    public Long getFinalPrice() {
        return mFinalPrice;
    }

    public void setFinalPrice(Long finalPrice) {
        mFinalPrice = finalPrice;
    }

    public Long getFullSlabPrice() {
        return mFullSlabPrice;
    }

    public void setFullSlabPrice(Long fullSlabPrice) {
        mFullSlabPrice = fullSlabPrice;
    }

    public Long getHourWeekday() {
        return mHourWeekday;
    }

    public void setHourWeekday(Long hourWeekday) {
        mHourWeekday = hourWeekday;
    }

    public String getMinimumBillingMessage() {
        return mMinimumBillingMessage;
    }

    public void setMinimumBillingMessage(String minimumBillingMessage) {
        mMinimumBillingMessage = minimumBillingMessage;
    }

    public Long getMinimumHours() {
        return mMinimumHours;
    }

    public void setMinimumHours(Long minimumHours) {
        mMinimumHours = minimumHours;
    }

    public Long getNoOfDays() {
        return mNoOfDays;
    }

    public void setNoOfDays(Long noOfDays) {
        mNoOfDays = noOfDays;
    }

    public Long getNoOfHours() {
        return mNoOfHours;
    }

    public void setNoOfHours(Long noOfHours) {
        mNoOfHours = noOfHours;
    }

    public Boolean getPayLater() {
        return mPayLater;
    }

    public void setPayLater(Boolean payLater) {
        mPayLater = payLater;
    }

    public Long getPricePerDay() {
        return mPricePerDay;
    }

    public void setPricePerDay(Long pricePerDay) {
        mPricePerDay = pricePerDay;
    }

    public Long getPricePerHour() {
        return mPricePerHour;
    }

    public void setPricePerHour(Long pricePerHour) {
        mPricePerHour = pricePerHour;
    }

    /**
     * May return 0.0 where the value was null before parceling, because of how this field is
     * encoded in the parcel.
     */
    public Double getPriceWithTax() {
        return mPriceWithTax;
    }

    public void setPriceWithTax(Double priceWithTax) {
        mPriceWithTax = priceWithTax;
    }

    public Long getPricingId() {
        return mPricingId;
    }

    public void setPricingId(Long pricingId) {
        mPricingId = pricingId;
    }

    public Promocode getPromocode() {
        return mPromocode;
    }

    public void setPromocode(Promocode promocode) {
        mPromocode = promocode;
    }

    public Long getTaxAmount() {
        return mTaxAmount;
    }

    public void setTaxAmount(Long taxAmount) {
        mTaxAmount = taxAmount;
    }

    public String getTaxName() {
        return mTaxName;
    }

    public void setTaxName(String taxName) {
        mTaxName = taxName;
    }

    public String getTaxString() {
        return mTaxString;
    }

    public void setTaxString(String taxString) {
        mTaxString = taxString;
    }

    public Long getTotalPrice() {
        return mTotalPrice;
    }

    public void setTotalPrice(Long totalPrice) {
        mTotalPrice = totalPrice;
    }

    public Wallet getWallet() {
        return mWallet;
    }

    public void setWallet(Wallet wallet) {
        mWallet = wallet;
    }

    public Long getWeekdayPrice() {
        return mWeekdayPrice;
    }

    public void setWeekdayPrice(Long weekdayPrice) {
        mWeekdayPrice = weekdayPrice;
    }

    public Long getWeekendPrice() {
        return mWeekendPrice;
    }

    public void setWeekendPrice(Long weekendPrice) {
        mWeekendPrice = weekendPrice;
    }

    /**
     * Writes the fields in the sequence the Parcel constructor reads them. The flags value is
     * passed on to the nested Promocode and Wallet writes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null becomes a single 0 byte; a value becomes byte 1 followed by the long. The
        // constructor checks this byte before deciding whether to read a long.
        if (mAccessoriesRentalTotal == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mAccessoriesRentalTotal);
        }
        if (mBikeRentalTotal == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mBikeRentalTotal);
        }
        // Writes each Condition through its own writeToParcel; createTypedArrayList in the
        // constructor reads them back with Condition.CREATOR.
        dest.writeTypedList(mConditions);
        if (mDiscount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mDiscount);
        }
        if (mEffectivePrice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mEffectivePrice);
        }
        if (mFinalPrice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mFinalPrice);
        }
        if (mFullSlabPrice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mFullSlabPrice);
        }
        if (mHourWeekday == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mHourWeekday);
        }
        // Written with no presence byte, since Parcel strings encode null themselves.
        dest.writeString(mMinimumBillingMessage);
        if (mMinimumHours == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mMinimumHours);
        }
        if (mNoOfDays == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mNoOfDays);
        }
        if (mNoOfHours == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mNoOfHours);
        }
        // Tri-state encoding: null is 0, true is 1 and false is 2, matching the decoding in the
        // constructor.
        dest.writeByte((byte) (mPayLater == null ? 0 : mPayLater ? 1 : 2));
        if (mPricePerDay == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mPricePerDay);
        }
        if (mPricePerHour == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mPricePerHour);
        }
        // Both null and 0.0 write only flag 0 with no double. For example, 0.0 is written as byte
        // 0 and 118.5 as byte 1 followed by 118.5.
        if (mPriceWithTax == null || mPriceWithTax == 0.0) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(mPriceWithTax);
        }
        if (mPricingId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mPricingId);
        }
        // Writes the Promocode's class name and then its own fields, which the constructor
        // resolves with Promocode's class loader.
        dest.writeParcelable(mPromocode, flags);
        if (mTaxAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mTaxAmount);
        }
        dest.writeString(mTaxName);
        dest.writeString(mTaxString);
        if (mTotalPrice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mTotalPrice);
        }
        // The wallet is written at this position, between the total price and the weekday price,
        // where the constructor expects it.
        dest.writeParcelable(mWallet, flags);
        if (mWeekdayPrice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mWeekdayPrice);
        }
        if (mWeekendPrice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mWeekendPrice);
        }
    }

    /**
     * Returns 0 because no file descriptors are among the parceled contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Data objects, including when a
     * Data is nested inside another parcel. createFromParcel delegates to the protected
     * constructor.
     */
    public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel in) {
            return new Data(in);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };

}
