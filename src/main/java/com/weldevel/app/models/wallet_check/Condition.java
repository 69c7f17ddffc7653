/*
 * Holds one condition entry from a JSON response (numeric id, a required flag and its text),
 * filled by Gson through the @SerializedName keys, and copies itself through an Android Parcel.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them (id,
 * required, text), so changing one side without the other shifts every later read.
 */
package com.weldevel.app.models.wallet_check;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Condition implements Parcelable {

    @SerializedName("id")
    private Long mId;
    @SerializedName("required")
    private Boolean mRequired;
    @SerializedName("text")
    private String mText;

    protected Condition(Parcel in) {
        // A nullable Long is stored as a presence byte: 0 means null with nothing after it,
        // otherwise the long follows; id 7 travels as byte 1 then 7.
        if (in.readByte() == 0) {
            mId = null;
        } else {
            mId = in.readLong();
        }
        byte tmpMRequired = in.readByte();
        // The tri-state byte maps 0 to null, 1 to true and any other value to false; writeToParcel
        // writes 2 for false.
        mRequired = tmpMRequired == 0 ? null : tmpMRequired == 1;
        mText = in.readString();
    }

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public Boolean getRequired() {
        return mRequired;
    }

    public void setRequired(Boolean required) {
        mRequired = required;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mId);
        }
        // Encodes the Boolean as 0 for null, 1 for true and 2 for false, the values the
        // constructor decodes.
        dest.writeByte((byte) (mRequired == null ? 0 : mRequired ? 1 : 2));
        dest.writeString(mText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Condition> CREATOR = new Parcelable.Creator<Condition>() {
        @Override
        public Condition createFromParcel(Parcel in) {
            return new Condition(in);
        }

        @Override
        public Condition[] newArray(int size) {
            return new Condition[size];
        }
    };

}
