/*
 * Carries a single bike id from the JSON key "bike_id" and can pass it between Android components
 * as a Parcelable.
 */
package com.weldevel.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BikeAvailabilityStatus implements Parcelable {

    @SerializedName("bike_id")
    @Expose
    private int bikeId;

    /**
     * The only constructor; it reads back the one int that writeToParcel writes.
     */
    protected BikeAvailabilityStatus(Parcel in) {
        bikeId = in.readInt();
    }

    /**
     * Framework hook that rebuilds instances from a Parcel and sizes arrays for typed lists.
     */
    public static final Creator<BikeAvailabilityStatus> CREATOR = new Creator<BikeAvailabilityStatus>() {
        @Override
        public BikeAvailabilityStatus createFromParcel(Parcel in) {
            return new BikeAvailabilityStatus(in);
        }

        @Override
        public BikeAvailabilityStatus[] newArray(int size) {
            return new BikeAvailabilityStatus[size];
        }
    };

    public void setBikeId(int bikeId){
        this.bikeId = bikeId;
    }

    public int getBikeId(){
        return bikeId;
    }


    /**
     * Gives a log-friendly form under the JSON key name; for bikeId 12 it returns
     * BikeAvailabilityStatus{bike_id = '12'}.
     */
    @Override
    public String toString(){
        return
                "BikeAvailabilityStatus{" +
                        "bike_id = '" + bikeId + '\'' +
                        "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bikeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
