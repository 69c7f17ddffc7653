package com.weldevel.app.update_location.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One point of a ride's path. */
@Entity(tableName = "ridePath")
data class RidePathItem(
    val rideId: String,
    val latitude: Double,
    val longitude: Double,
    val timestamp: Long,
    @PrimaryKey(autoGenerate = true) val id: Long? = null
)

/** One location fix with the trip status and booking it was taken for. */
@Entity(tableName = "updatedLocations")
data class UpdateLocation(
    @PrimaryKey(autoGenerate = true) val id: Long?,
    val bookingId: String,
    val latitude: Double,
    val longitude: Double,
    val timeStamp: Long,
    val tripStatus: String
)
