/*
 * The booked trip the app keeps: bike, pickup and destination places, codes, links and ride times,
 * with the later fields defaulted. Pickup expiry is the server timestamp plus the hold, so with
 * both at their default 0 it is 0, and a stamp of 1,000,000 with a 600,000 hold gives 1,600,000.
 */
package com.weldevel.app.api.model

import com.google.gson.annotations.SerializedName
import com.weldevel.app.root.TripRepo

/** The booked trip as the app keeps it: where the bike and the destination are, and its timings. */
open class TripData(
    val destinationAddress: String?,
    val bikeImageUrl: String,
    val pickupMarkerLat: Double,
    val accessCode: String?,
    val licensePlate: String,
    val rideAddress: String,
    val pickupLng: Double,
    val pickupOffsetDuration: Int?,
    @SerializedName("booking_id") val bookingId: Int,
    val pickupLat: Double,
    val destinationLng: Double,
    val bikeLng: Double?,
    val bikeLat: Double?,
    val destinationLat: Double,
    val pickupMarkerUrl: String,
    val walletLimit: String?,
    val bikeModel: String,
    val tripStartTime: Long,
    val tripEndTime: Long,
    val isPaused: Boolean,
    val isEnded: Boolean,
    val bikeType: BikeType = BikeType.keyless,
    val tripServerTimeStamp: Long = 0L,
    /** How long the bike is held for pickup, in milliseconds. */
    val pickupExpireDuration: Long = 0L,
    val lockBleMacId: String? = null,
    val rcUrl: String? = null,
    val insuranceUrl: String? = null,
    val isTripStarted: Boolean = false,
    val bikeId: Int? = null,
    val bleId: String? = null,
    val isElectric: Boolean? = null
) {
    /**
     * Not a constructor field: it starts null on every instance and is set after building.
     */
    var tripStatus: TripRepo.TripStatus? = null

    /** When the pickup hold ends, on the server's clock. */
    val expiresAt get() = tripServerTimeStamp + pickupExpireDuration
}
