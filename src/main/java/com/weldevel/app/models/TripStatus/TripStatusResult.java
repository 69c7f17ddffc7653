/*
 * Top-level trip status response mapped by Gson: whether the user is in a trip, the trip's state
 * text, and a nested TripData with its details.
 */
package com.weldevel.app.models.TripStatus;

import com.google.gson.annotations.SerializedName;

public class TripStatusResult {

    @SerializedName("access_code")
    private TripData access_code;
    /**
     * A primitive boolean, so a missing in_trip key leaves it false rather than null.
     */
    @SerializedName("in_trip")
    private boolean in_trip;
    @SerializedName("trip_data")
    private TripData trip_data;
    @SerializedName("trip_state")
    private String trip_state;

    public TripData getTrip_data() {
        return trip_data;
    }

    public void setTrip_data(TripData trip_data) {
        this.trip_data = trip_data;
    }

    public boolean getIn_trip() {
        return in_trip;
    }

    public void setIn_trip(boolean in_trip) {
        this.in_trip = in_trip;
    }

    public String getTrip_state() {
        return trip_state;
    }

    public void setTrip_state(String trip_state) {
        this.trip_state = trip_state;
    }
}
