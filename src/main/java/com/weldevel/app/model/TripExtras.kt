package com.weldevel.app.model

/** Where the user and the bike were when a booking was confirmed, and the walk to it. */
data class ConfirmationInfo(
    val deviceLat: Double?,
    val deviceLng: Double?,
    val pickupLat: Double?,
    val pickupLng: Double?,
    val timeStamp: Long?,
    val bookingId: Int?,
    val pickupTime: Int?,
    val pickupDistance: Int?
)

/** The confirmation of the current trip with where the user and the bike are now. */
data class CurrentTripExtra(
    val deviceLat: Double?,
    val deviceLng: Double?,
    val pickupLat: Double?,
    val pickupLng: Double?,
    val timeStamp: Long?,
    val bookingId: Int?,
    val pickupTime: Int?,
    val pickupDistance: Int?,
    val userLat: Double?,
    val userLng: Double?,
    val bikeLat: Double?,
    val bikeLng: Double?
)
