/*
 * Hosts the home map view and draws what the activity-scoped view model supplies. When the map is
 * ready it tells the view model, and the view model's draw state goes to a DrawStateObserver bound
 * to this fragment. That observer reaches the map, lines and parking helper through the accessors
 * here.
 */
package com.weldevel.app.bounceMap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.weldevel.app.R

/** The home map: bikes as markers, zones as lines, parkings as areas. */
class BounceMapFragment : Fragment() {
    private var map: GoogleMap? = null
    private val lines = mutableListOf<Polyline>()
    private val parkingHelper = ParkingMapHelper()
    /**
     * Scoped to the activity, so every fragment of that activity gets the same instance.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity()).get(BounceMapViewModel::class.java) }

    fun viewModel() = viewModel
    fun googleMap() = map
    fun bounceLines() = lines
    fun logTag() = "BounceMap"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bounce_map_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val mapView = view.findViewById<MapView>(R.id.homeMapView)
        mapView.onCreate(savedInstanceState)
        // The map arrives asynchronously, and only then is the view model told, which lets drawing
        // begin.
        mapView.getMapAsync {
            map = it
            it.setOnCameraMoveListener(CameraMoveListener)
            viewModel.onMapReady()
        }
        viewModel.drawState().observe(viewLifecycleOwner, DrawStateObserver(this))
    }

    /** Shows all [points]; with no bikes, closer in around the user. */
    fun moveToBounds(points: List<LatLng>, noMarkers: Boolean) {
        if (points.isNotEmpty()) {
            // The centre is the mean of all points, so (12, 77) and (14, 79) give (13, 78). Zoom
            // is 16 when there are no bikes and 14 otherwise.
            val center = LatLng(points.map { it.latitude }.average(), points.map { it.longitude }.average())
            map?.moveCamera(CameraUpdateFactory.newLatLngZoom(center, if (noMarkers) 16f else 14f))
        }
        // Set even when there were no points, so observers learn that the first framing is done.
        viewModel.mapInitializedData().value = true
    }

    /** Frames the zone outlines and bikes. */
    fun drawPolylines(points: List<LatLng>) = moveToBounds(points, false)

    companion object {
        fun parkingMapHelper(fragment: BounceMapFragment) = fragment.parkingHelper
    }
}
