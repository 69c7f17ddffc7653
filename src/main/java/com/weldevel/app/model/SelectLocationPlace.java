/*
 * Describes a pickable place that Room stores in the selectedLocations table and that can be
 * passed along as a Serializable. The name, the address part, the id and the position are fixed at
 * construction. Only the timestamp changes later, through setTimestamp.
 */
package com.weldevel.app.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import com.google.android.gms.maps.model.LatLng;
import java.io.Serializable;

/** A place the user can pick: its name, the rest of its address, where it is, and when it was last picked. */
@Entity(tableName = "selectedLocations")
public class SelectLocationPlace implements Serializable {
    @NonNull
    @ColumnInfo(name = "first_name")
    private final String firstName;
    @NonNull
    @ColumnInfo(name = "secondary_name")
    private final String secondaryName;
    /**
     * The primary key, so rows are told apart by placeId and never by name or position.
     */
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "place_id")
    private final String placeId;
    /**
     * Nullable, and getLatLng returns null unless both lat and lng are set.
     */
    private final Double lat;
    private final Double lng;
    /**
     * The constructor does not set it, so it stays null until setTimestamp is called.
     */
    private Long timestamp;

    public SelectLocationPlace(@NonNull String firstName, @NonNull String secondaryName, @NonNull String placeId, Double lat, Double lng) {
        this.firstName = firstName;
        this.secondaryName = secondaryName;
        this.placeId = placeId;
        this.lat = lat;
        this.lng = lng;
    }

    @NonNull public String getFirstName() { return firstName; }
    @NonNull public String getSecondaryName() { return secondaryName; }
    @NonNull public String getPlaceId() { return placeId; }
    public Double getLat() { return lat; }
    public Double getLng() { return lng; }
    public Long getTimestamp() { return timestamp; }
    public void setTimestamp(Long timestamp) { this.timestamp = timestamp; }

    /** Where the place is; a place from a search not yet resolved has no position. */
    public LatLng getLatLng() { return lat == null || lng == null ? null : new LatLng(lat, lng); }

    /**
     * Joins the two name parts with a comma, so "Cafe" and "MG Road" give "Cafe, MG Road". An
     * empty secondary name gives just the first name.
     */
    public String getAddress() {
        return secondaryName.isEmpty() ? firstName : firstName + ", " + secondaryName;
    }
}
