package com.weldevel.app.bounceMap

import android.app.Application
import com.google.android.gms.maps.model.LatLng

/** State the home map and the ride screens share. */
class CommonRepo(val app: Application) {
    private var lastLatLng: LatLng? = null

    /** The path ridden so far on this trip. */
    val ridePath = mutableListOf<LatLng>()

    fun insertRidePathItem(point: LatLng) {
        ridePath.add(point)
        lastLatLng = point
    }

    fun lastKnownLatLng(): LatLng? = lastLatLng
}
