/*
 * Reads the active ride's id from the application; a missing or non-numeric booking id gives null.
 */
package com.weldevel.app.ride

import com.weldevel.app.BaseApplication

/** The ride in progress, if any. */
class RideRepo(private val app: BaseApplication) {
    fun getActiveRideId(): Int? = app.currentBookingId()?.toIntOrNull()
}
