// Stand-in for the Google Maps SDK's view (the map renderer does not run on the JVM): the map keeps
// its camera, style, settings and what is drawn on it (markers, lines, areas), and tells its
// listeners when the camera moves and stops, as the real one does.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}

class CameraUpdate internal constructor(val position: CameraPosition)

object CameraUpdateFactory {
    @JvmStatic
    fun newCameraPosition(position: CameraPosition) = CameraUpdate(position)

    @JvmStatic
    fun newLatLngZoom(point: LatLng, zoom: Float) = CameraUpdate(CameraPosition(point, zoom))

    /** Centred on [bounds], zoomed out far enough for its larger side to fit a 256-pixel world tile ([padding] aside). */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int): CameraUpdate {
        val centre = LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2, (bounds.southwest.longitude + bounds.northeast.longitude) / 2)
        val span = maxOf(bounds.northeast.latitude - bounds.southwest.latitude, bounds.northeast.longitude - bounds.southwest.longitude, 1e-6)
        return CameraUpdate(CameraPosition(centre, (Math.log(360 / span) / Math.log(2.0)).toFloat().coerceIn(0f, 21f)))
    }
}

class UiSettings {
    private var zoomGestures = true
    private var scrollGestures = true
    private var rotateGestures = true
    fun isZoomGesturesEnabled() = zoomGestures
    fun isScrollGesturesEnabled() = scrollGestures
    fun isRotateGesturesEnabled() = rotateGestures
    fun setZoomGesturesEnabled(enabled: Boolean) { zoomGestures = enabled }
    fun setScrollGesturesEnabled(enabled: Boolean) { scrollGestures = enabled }
    fun setRotateGesturesEnabled(enabled: Boolean) { rotateGestures = enabled }
    fun setAllGesturesEnabled(enabled: Boolean) {
        zoomGestures = enabled
        scrollGestures = enabled
        rotateGestures = enabled
    }
}

class GoogleMap internal constructor() {
    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    fun interface OnCameraMoveListener {
        fun onCameraMove()
    }

    /** What is drawn on the map now. */
    val markers = mutableListOf<Marker>()
    val polylines = mutableListOf<Polyline>()
    val polygons = mutableListOf<Polygon>()
    private var moveListener: OnCameraMoveListener? = null

    fun clear() {
        markers.clear()
        polylines.clear()
        polygons.clear()
    }

    fun addMarker(options: MarkerOptions) = Marker(options).also { markers.add(it) }
    fun addPolyline(options: PolylineOptions) = Polyline(options).also { polylines.add(it) }
    fun addPolygon(options: PolygonOptions) = Polygon(options).also { polygons.add(it) }
    fun setOnCameraMoveListener(listener: OnCameraMoveListener?) { moveListener = listener }

    val uiSettings = UiSettings()
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f)
        private set
    private var traffic = false
    private var myLocation = false
    var mapStyle: MapStyleOptions? = null
        private set
    private var idleListener: OnCameraIdleListener? = null

    fun setMapStyle(style: MapStyleOptions?): Boolean {
        mapStyle = style
        // Always true and the style is never read. Google Maps returns false when the style JSON
        // cannot be parsed.
        return true
    }

    fun isTrafficEnabled() = traffic
    fun setTrafficEnabled(enabled: Boolean) { traffic = enabled }
    fun isMyLocationEnabled() = myLocation
    /**
     * No permission check here; Google Maps throws SecurityException without a location
     * permission.
     */
    fun setMyLocationEnabled(enabled: Boolean) { myLocation = enabled }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) { idleListener = listener }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.position
        moveListener?.onCameraMove()
        idleListener?.onCameraIdle()
    }

    /**
     * Jumps at once, firing move and idle once each, where the real map animates over time and
     * reports many moves.
     */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)
}

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val map = GoogleMap()
    var state = "new"
        private set

    init {
        setBackgroundColor(Color.rgb(0xC8, 0xE6, 0xC9))
    }

    fun onCreate(savedInstanceState: Bundle?) { state = "created" }
    fun onStart() { state = "started" }
    fun onResume() { state = "resumed" }
    fun onPause() { state = "paused" }
    fun onDestroy() { state = "destroyed" }
    fun onLowMemory() {}
    fun getMapAsync(callback: OnMapReadyCallback) { post { callback.onMapReady(map) } }
}

class SupportMapFragment : Fragment() {
    private val map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = MapView(inflater.context)

    fun getMapAsync(callback: OnMapReadyCallback) { Handler(Looper.getMainLooper()).post { callback.onMapReady(map) } }
}
