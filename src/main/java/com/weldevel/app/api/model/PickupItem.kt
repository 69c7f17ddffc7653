/*
 * A nearby bike as the pickup list reply gives it, every field nullable, with the bike's
 * coordinates joined into a map point on demand.
 */
package com.weldevel.app.api.model

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

/** A bike the user can pick up, and the walk to it. */
class PickupItem(
    @SerializedName("bike_id") val bikeId: Int?,
    @SerializedName("bike_lat") val bikeLat: Double?,
    @SerializedName("bike_lng") val bikeLng: Double?,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("license_plate") val licensePlate: String?,
    val model: String?,
    @SerializedName("bike_type") val bikeType: BikeType?,
    /** The walking distance, as shown. */
    val distance: String?,
    /** The walking time, as shown. */
    val time: String?
) {
    /**
     * Built on each read; if either coordinate is missing the point is null rather than a
     * half-known position.
     */
    val latLng: LatLng? get() = if (bikeLat != null && bikeLng != null) LatLng(bikeLat, bikeLng) else null
}
