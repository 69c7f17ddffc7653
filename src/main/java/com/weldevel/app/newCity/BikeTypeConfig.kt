package com.weldevel.app.newCity

import com.google.android.gms.maps.model.LatLngBounds

/** The current city's areas: where rides may start and end; null means anywhere. */
object BikeTypeConfig {
    var pickup: List<LatLngBounds>? = null
    var destination: List<LatLngBounds>? = null

    @JvmStatic
    fun getPickupBounds() = pickup

    @JvmStatic
    fun getDestinationBounds() = destination

    /** The city the user is in. */
    object CityPolygonCodes {
        var geoId: String? = null

        fun geoId() = geoId
    }
}
