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


/** What a marker shows: where, and its title. */
class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    fun position(position: LatLng) = apply { this.position = position }
    fun title(title: String?) = apply { this.title = title }
}

class Marker internal constructor(val options: MarkerOptions) {
    private var tag: Any? = null
    var infoWindowShown = false
        private set
    fun setTag(tag: Any?) { this.tag = tag }
    fun getTag(): Any? = tag
    fun showInfoWindow() { infoWindowShown = true }
    val position: LatLng? get() = options.position
}

open class PatternItem
class Dot : PatternItem()
class Gap(val length: Float) : PatternItem()

open class Cap
class RoundCap : Cap()

class PolylineOptions {
    private val points = mutableListOf<LatLng>()
    fun add(point: LatLng) = apply { points.add(point) }
    fun addAll(points: Iterable<LatLng>) = apply { this.points.addAll(points) }
    fun getPoints(): List<LatLng> = points
}

class Polyline internal constructor(val options: PolylineOptions) {
    var pattern: List<PatternItem>? = null
        private set
    var startCap: Cap? = null
        private set
    var jointType = 0
        private set
    var width = 10f
        private set
    fun setPattern(pattern: List<PatternItem>?) { this.pattern = pattern }
    fun setStartCap(cap: Cap) { startCap = cap }
    fun setJointType(type: Int) { jointType = type }
    fun setWidth(width: Float) { this.width = width }
}

class PolygonOptions {
    private val points = mutableListOf<LatLng>()
    fun add(point: LatLng) = apply { points.add(point) }
    fun getPoints(): List<LatLng> = points
}

class Polygon internal constructor(val options: PolygonOptions)
