/*
 * Holds a vehicle's last reported charge, state, connection and trip status, all optional and
 * defaulting to null.
 */
package com.weldevel.app.carnot

/** What the vehicle last reported: its charge and state, or the trip status it is in. */
data class BikeStatus(
    val charge: String? = null,
    val state: Int? = null,
    val networkConnected: Int? = null,
    val tripStatus: String? = null,
    val status: String? = null
)

class DeviceStatus
