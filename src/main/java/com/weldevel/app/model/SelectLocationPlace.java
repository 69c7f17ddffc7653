package com.weldevel.app.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/** A place the user can pick: its name, the rest of its address, where it is, and when it was last picked. */
public class SelectLocationPlace implements Serializable {
    private final String firstName;
    private final String secondaryName;
    private final double lat;
    private final double lng;
    private long timestamp;

    public SelectLocationPlace(String firstName, String secondaryName, double lat, double lng) {
        this.firstName = firstName;
        this.secondaryName = secondaryName;
        this.lat = lat;
        this.lng = lng;
    }

    public String getFirstName() { return firstName; }
    public String getSecondaryName() { return secondaryName; }
    public LatLng getLatLng() { return new LatLng(lat, lng); }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public String getAddress() {
        if (secondaryName == null) return firstName;
        return firstName == null ? secondaryName : firstName + ", " + secondaryName;
    }
}
