package com.weldevel.app.home

import com.google.android.gms.maps.model.LatLng
import io.reactivex.functions.BiFunction

// Passes the user's location on whenever the initial-load trigger fires.
object LatLngCombiner : BiFunction<Boolean, LatLng, LatLng> {
 override fun apply(initloadTrigger: Boolean, userLatLng: LatLng) = combineLatLng(initloadTrigger,userLatLng)

    /**
     * The trigger's Boolean is ignored; the location always passes through unchanged.
     */
    private fun combineLatLng(initloadTrigger: Boolean, userLatLng: LatLng): LatLng {
        return userLatLng
    }
}
