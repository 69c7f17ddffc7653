// Stand-in for the Google Maps SDK's view (the map renderer does not run on the JVM): the map keeps
// its camera, style and settings, and tells its listeners when the camera stops, as the real one does.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}

class CameraUpdate internal constructor(val position: CameraPosition)

object CameraUpdateFactory {
    @JvmStatic
    fun newCameraPosition(position: CameraPosition) = CameraUpdate(position)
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
}

class GoogleMap internal constructor() {
    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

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
        return true
    }

    fun isTrafficEnabled() = traffic
    fun setTrafficEnabled(enabled: Boolean) { traffic = enabled }
    fun isMyLocationEnabled() = myLocation
    fun setMyLocationEnabled(enabled: Boolean) { myLocation = enabled }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) { idleListener = listener }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.position
        idleListener?.onCameraIdle()
    }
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
