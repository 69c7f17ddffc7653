/*
 * Holds the nine values of a booking record, which Gson fills from JSON using the keys in the
 * @SerializedName annotations, and carries them between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel together define one format. They must handle the same
 * fields in the same order, so adding or moving a field means changing both in step. Each boxed
 * number field travels with a one-byte presence flag, while strings rely on Parcel's own null
 * handling.
 */
package com.weldevel.app.models.confirmbooking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Data implements Parcelable {

    /**
     * Android looks up this static field by name when it rebuilds a Data from a Parcel.
     * createFromParcel passes the work to the Parcel constructor, and newArray returns a typed
     * array whose slots are all null.
     */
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
    /**
     * The number fields are boxed (Long, Double), so a key missing from the JSON leaves the field
     * null instead of 0. That is why the Parcel code writes a presence flag before each of them.
     */
    @SerializedName("bookingid")
    private Long mBookingid;
    @SerializedName("customer_access_code")
    private String mCustomerAccessCode;
    @SerializedName("end_point_lat")
    private Double mEndPointLat;
    @SerializedName("end_point_lng")
    private Double mEndPointLng;
    @SerializedName("purpose")
    private String mPurpose;
    @SerializedName("start_point_lat")
    private Double mStartPointLat;
    @SerializedName("start_point_lng")
    private Double mStartPointLng;
    @SerializedName("status")
    private String mStatus;
    @SerializedName("usertype")
    private String mUsertype;

    /**
     * Reads values in exactly the order writeToParcel wrote them. A flag byte comes before each
     * boxed number: 0 means the field was null and nothing more follows for it, and any other
     * value means a long or double follows. A null mBookingid therefore takes only one byte, and
     * the next read starts on the access code string.
     */
    protected Data(Parcel in) {
        if (in.readByte() == 0) {
            mBookingid = null;
        } else {
            mBookingid = in.readLong();
        }
        // Strings need no flag, because Parcel's writeString and readString already carry null
        // across.
        mCustomerAccessCode = in.readString();
        if (in.readByte() == 0) {
            mEndPointLat = null;
        } else {
            mEndPointLat = in.readDouble();
        }
        if (in.readByte() == 0) {
            mEndPointLng = null;
        } else {
            mEndPointLng = in.readDouble();
        }
        mPurpose = in.readString();
        if (in.readByte() == 0) {
            mStartPointLat = null;
        } else {
            mStartPointLat = in.readDouble();
        }
        if (in.readByte() == 0) {
            mStartPointLng = null;
        } else {
            mStartPointLng = in.readDouble();
        }
        mStatus = in.readString();
        mUsertype = in.readString();
    }

    /**
     * @return The bookingid
     */
    public Long getBookingid() {
        return mBookingid;
    }

    /**
     * @param Bookingid The bookingid
     */
    public void setBookingid(Long Bookingid) {
        this.mBookingid = Bookingid;
    }

    /**
     * @return The customerAccessCode
     */
    public String getCustomerAccessCode() {
        return mCustomerAccessCode;
    }

    /**
     * @param CustomerAccessCode The customer_access_code
     */
    public void setCustomerAccessCode(String CustomerAccessCode) {
        this.mCustomerAccessCode = CustomerAccessCode;
    }

    /**
     * @return The endPointLat
     */
    public Double getEndPointLat() {
        return mEndPointLat;
    }

    /**
     * @param EndPointLat The end_point_lat
     */
    public void setEndPointLat(Double EndPointLat) {
        this.mEndPointLat = EndPointLat;
    }

    /**
     * @return The endPointLng
     */
    public Double getEndPointLng() {
        return mEndPointLng;
    }

    /**
     * @param EndPointLng The end_point_lng
     */
    public void setEndPointLng(Double EndPointLng) {
        this.mEndPointLng = EndPointLng;
    }

    /**
     * @return The purpose
     */
    public String getPurpose() {
        return mPurpose;
    }

    /**
     * @param Purpose The purpose
     */
    public void setPurpose(String Purpose) {
        this.mPurpose = Purpose;
    }

    /**
     * @return The startPointLat
     */
    public Double getStartPointLat() {
        return mStartPointLat;
    }

    /**
     * @param StartPointLat The start_point_lat
     */
    public void setStartPointLat(Double StartPointLat) {
        this.mStartPointLat = StartPointLat;
    }

    /**
     * @return The startPointLng
     */
    public Double getStartPointLng() {
        return mStartPointLng;
    }

    /**
     * @param StartPointLng The start_point_lng
     */
    public void setStartPointLng(Double StartPointLng) {
        this.mStartPointLng = StartPointLng;
    }

    /**
     * @return The status
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * @param Status The status
     */
    public void setStatus(String Status) {
        this.mStatus = Status;
    }

    /**
     * @return The usertype
     */
    public String getUsertype() {
        return mUsertype;
    }

    /**
     * @param Usertype The usertype
     */
    public void setUsertype(String Usertype) {
        this.mUsertype = Usertype;
    }

    /**
     * Returning 0 tells Android that the parcelled content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them: bookingid, access code,
     * end latitude, end longitude, purpose, start latitude, start longitude, status, usertype.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the long directly would unbox a null and throw, so a null id is written as a
        // single byte 0. An id of 42 becomes byte 1 followed by the long 42.
        if (mBookingid == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(mBookingid);
        }
        dest.writeString(mCustomerAccessCode);
        if (mEndPointLat == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(mEndPointLat);
        }
        if (mEndPointLng == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(mEndPointLng);
        }
        dest.writeString(mPurpose);
        if (mStartPointLat == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(mStartPointLat);
        }
        if (mStartPointLng == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(mStartPointLng);
        }
        dest.writeString(mStatus);
        dest.writeString(mUsertype);
    }
}
