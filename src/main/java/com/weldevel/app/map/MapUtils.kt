package com.weldevel.app.map

import android.content.Context
import android.location.Geocoder
import com.weldevel.app.model.SelectLocationPlace
import io.reactivex.Observable

/** Turns coordinates into places with the platform geocoder. */
object MapUtils {
    @JvmStatic
    fun getPlaceFromLocation(context: Context, lat: Double, lng: Double): Observable<SelectLocationPlace> = Observable.fromCallable {
        @Suppress("DEPRECATION")
        val address = Geocoder(context).getFromLocation(lat, lng, 1)?.firstOrNull()
            ?: throw IllegalStateException("No address at $lat,$lng")
        SelectLocationPlace(address.featureName ?: address.getAddressLine(0), address.locality, lat, lng)
    }

    @JvmStatic
    fun locationToLatLng(context: Context, lat: Double, lng: Double): Observable<SelectLocationPlace> =
        getPlaceFromLocation(context, lat, lng)
}
