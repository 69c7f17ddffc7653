// Stand-in for the Google Maps SDK's model types (the map renderer does not run on the JVM).
package com.google.android.gms.maps.model

import android.content.Context

/**
 * Stored as given. Google's LatLng clamps latitude to -90..90 and wraps longitude into -180..180.
 */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

class LatLngBounds(@JvmField val southwest: LatLng, @JvmField val northeast: LatLng) {
    class Builder {
        private val points = mutableListOf<LatLng>()
        fun include(point: LatLng?) = apply { point?.let { points.add(it) } }
        /**
         * An empty builder throws NoSuchElementException from minOf, where Google's throws
         * IllegalStateException.
         */
        fun build() = LatLngBounds(LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
            LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude }))
    }

    /**
     * Plain ranges, so bounds whose southwest longitude exceeds their northeast one contain
     * nothing here. Google's bounds instead wrap across the 180th meridian.
     */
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


class BitmapDescriptor internal constructor(val bitmap: android.graphics.Bitmap)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(bitmap: android.graphics.Bitmap) = BitmapDescriptor(bitmap)
}

/** What a marker shows: where, its title and its icon. */
class MarkerOptions {
    var icon: BitmapDescriptor? = null
        private set
    fun icon(icon: BitmapDescriptor?) = apply { this.icon = icon }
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
    var color = 0xFF000000.toInt()
        private set
    var width = 10f
        private set
    var geodesic = false
        private set
    fun color(color: Int) = apply { this.color = color }
    fun width(width: Float) = apply { this.width = width }
    fun geodesic(geodesic: Boolean) = apply { this.geodesic = geodesic }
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
