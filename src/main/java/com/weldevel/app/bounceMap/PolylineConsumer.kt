/*
 * Handles one fetched zone polyline by adding it to the fragment's map. Line zones are styled as
 * dots with gaps, and other zones get a round start cap and an 8-pixel width. The points list is
 * shared with the other zones of the same draw state, so it grows as filled zones arrive.
 */
package com.weldevel.app.bounceMap

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Dot
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.RoundCap
import com.weldevel.app.bounceMap.BounceMapViewModel.BounceZone
import com.weldevel.app.bounceMap.BounceMapViewModel.MapDrawState
import io.reactivex.functions.Consumer

class PolylineConsumer(
    private val zone: BounceZone,
    private val observer: DrawStateObserver,
    private val list: ArrayList<LatLng>,
    private val mapDrawState: MapDrawState
) : Consumer<BouncePolyLine?> {

    override fun accept(polyLine: BouncePolyLine?) {
        onPolylineReady(polyLine)
    }

    private fun onPolylineReady(polyLine: BouncePolyLine?) {
        polyLine?.let { polylineOptions ->
            val polyline = observer.fragment.googleMap()?.addPolyline(polylineOptions.options)
            if (zone.isLine) {
                polyline?.setPattern(listOf<PatternItem>(Dot(), Gap(4f)))
            } else {
                polyline?.setStartCap(RoundCap())
                polyline?.setJointType(2)
                polyline?.setWidth(8f)
            }

            if (zone.isFilled) {
                // Only filled zones add their points to the shared list. Each redraw uses the
                // state's points plus everything collected so far; for example, once two filled
                // zones have arrived, both outlines are included.
                list.addAll(polylineOptions.options.getPoints())
            }
            observer.fragment.drawPolylines(mapDrawState.points + list)
        }

        // Without a polyline the map counts as drawn
        if (polyLine == null) {
            observer.fragment.viewModel().mapInitializedData().setValue(true)
        }
    }
}
