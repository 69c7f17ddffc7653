/*
 * Waits for two independent events, the map becoming available and the fragment's view getting a
 * size. The listener is called once both have happened, by whichever comes last.
 */
package com.weldevel.app.bookingHistory.utils

import android.view.ViewTreeObserver
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment

/** Tells [listener] about the map once both the map and the fragment's laid-out view are there, so bounds can be fitted. */
class OnMapAndViewReadyListener(private val mapFragment: SupportMapFragment, private val listener: OnGlobalLayoutAndMapReadyListener) :
    ViewTreeObserver.OnGlobalLayoutListener {

    interface OnGlobalLayoutAndMapReadyListener {
        fun onMapReady(googleMap: GoogleMap?)
    }

    private var viewReady = false
    private var map: GoogleMap? = null

    init {
        val view = mapFragment.view
        // A view that is already measured counts as ready; otherwise readiness waits for the next
        // layout pass.
        if (view != null && view.width != 0 && view.height != 0) viewReady = true
        else view?.viewTreeObserver?.addOnGlobalLayoutListener(this)
        mapFragment.getMapAsync { map = it; fireIfReady() }
    }

    override fun onGlobalLayout() {
        // The listener removes itself first, so later layouts neither mark readiness again nor
        // fire again.
        mapFragment.view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        viewReady = true
        fireIfReady()
    }

    private fun fireIfReady() {
        // Both callbacks end here, so the second of them is the one that calls the listener.
        if (viewReady && map != null) listener.onMapReady(map)
    }
}
