/*
 * Reverse-geocodes a coordinate pair through the maps API and wraps the first result as a place
 * that keeps the coordinates it was given.
 */
package com.weldevel.app.map

import android.content.Context
import com.weldevel.app.api.GoogleMapsApi
import com.weldevel.app.model.SelectLocationPlace
import io.reactivex.Observable

/** Turns coordinates into places through the maps service. */
object MapUtils {
    /**
     * Sends the pair as "lat,lng" text, so 12.9 and 77.6 become "12.9,77.6". With no results, the
     * map throws, and subscribers get an IllegalStateException as an error.
     */
    @JvmStatic
    fun getPlaceFromLocation(context: Context, lat: Double, lng: Double): Observable<SelectLocationPlace> =
        GoogleMapsApi.create().reverseGeocode("", "$lat,$lng").map { response ->
            val found = response.results.firstOrNull() ?: throw IllegalStateException("No address at $lat,$lng")
            SelectLocationPlace(found.name, found.formattedAddress.orEmpty(), found.placeId, lat, lng)
        }

    /**
     * Gives exactly what getPlaceFromLocation gives for the same arguments.
     */
    @JvmStatic
    fun locationToLatLng(context: Context, lat: Double, lng: Double): Observable<SelectLocationPlace> =
        getPlaceFromLocation(context, lat, lng)
}
