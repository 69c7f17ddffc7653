package com.weldevel.app.newCity

import com.google.android.gms.maps.model.LatLngBounds

/** The current city's service areas; null or empty means no limit. */
object CityManager {
    var serviceAreaBounds: List<LatLngBounds>? = null
}
