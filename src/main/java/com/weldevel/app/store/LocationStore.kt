/*
 * Stores one start point in preferences as two decimal strings and reads it back as a LatLng.
 */
package com.weldevel.app.store

import com.google.android.gms.maps.model.LatLng
import com.pixplicity.easyprefs.library.Prefs

/** Where the current ride started. */
object LocationStore {
    fun save(point: LatLng) {
        Prefs.putString("ride_start_lat", point.latitude.toString())
        Prefs.putString("ride_start_lng", point.longitude.toString())
    }

    fun load(): LatLng? {
        // If either value is missing or does not parse, the result is null, so a half-written pair
        // never gives a point.
        val lat = Prefs.getString("ride_start_lat", null)?.toDoubleOrNull() ?: return null
        val lng = Prefs.getString("ride_start_lng", null)?.toDoubleOrNull() ?: return null
        return LatLng(lat, lng)
    }
}
