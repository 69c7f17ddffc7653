// Stand-in for the Google Maps SDK's model types (the map renderer does not run on the JVM).
package com.google.android.gms.maps.model

import android.content.Context

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

class LatLngBounds(@JvmField val southwest: LatLng, @JvmField val northeast: LatLng) {
    fun contains(point: LatLng): Boolean =
        point.latitude in southwest.latitude..northeast.latitude &&
            point.longitude in southwest.longitude..northeast.longitude
}

class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float) {
    class Builder {
        private var target = LatLng(0.0, 0.0)
        private var zoom = 0f
        fun target(target: LatLng) = apply { this.target = target }
        fun zoom(zoom: Float) = apply { this.zoom = zoom }
        fun build() = CameraPosition(target, zoom)
    }
}

class MapStyleOptions(val json: String) {
    companion object {
        @JvmStatic
        fun loadRawResourceStyle(context: Context, resourceId: Int) =
            MapStyleOptions(context.resources.openRawResource(resourceId).bufferedReader().use { it.readText() })
    }
}
