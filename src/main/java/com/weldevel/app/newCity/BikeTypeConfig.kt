/*
 * Holds the current city's ride areas, default vehicle kind, no-parking polygons and city id as
 * app-wide mutable state. The static getters let Java code read the same values that Kotlin code
 * sets.
 */
package com.weldevel.app.newCity

import com.google.android.gms.maps.model.LatLngBounds

/** The current city's areas: where rides may start and end; null means anywhere. */
object BikeTypeConfig {
    var pickup: List<LatLngBounds>? = null
    var destination: List<LatLngBounds>? = null

    /** The kind of vehicle the city offers first. */
    var defaultBikeType: String = "keyless"

    /**
     * Returns defaultBikeType, which is "keyless" until something sets it.
     */
    @JvmStatic
    fun getDefaultBike() = defaultBikeType

    /** The city's no-parking polygons, encoded and comma separated. */
    var polygons: String? = null

    @JvmStatic
    fun polygonCodes() = polygons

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
