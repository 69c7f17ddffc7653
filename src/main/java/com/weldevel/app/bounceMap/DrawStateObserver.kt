/*
 * Draws a map draw state onto the fragment's map each time a paired (initialized flag, draw state)
 * value arrives, and does nothing while the flag is false. Each drawing pass clears the map and
 * then adds the markers with their tags, the bounce marker, any zone polylines, parking polygons
 * and configured polygon codes. Zones are fetched through the view model. Each fetched zone goes
 * to PolylineConsumer and each fetch error goes to MainThreadPoster, and both share one points
 * list per pass. When there are no zones, the camera is fitted straight to the state's points.
 */
package com.weldevel.app.bounceMap

import android.util.Log
import androidx.lifecycle.Observer
import com.crashlytics.android.Crashlytics
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.weldevel.app.bounceMap.BounceMapViewModel.MapDrawState
import com.weldevel.app.newCity.BikeTypeConfig

class DrawStateObserver(
    val fragment: BounceMapFragment
) : Observer<Pair<Boolean, MapDrawState>> {
    override fun onChanged(mapDrawState: Pair<Boolean, MapDrawState>) {
        onMapDrawStateChanged(mapDrawState)
    }

    private fun onMapDrawStateChanged(mapDrawState: Pair<Boolean, MapDrawState>) {
        val (init, drawState) = mapDrawState
        if (init) {
            // On the first initialized pass the drawn flag is pushed to false before the view
            // model is marked initialized, so this reset happens only once per view model. The
            // zone callbacks set the flag back to true later.
            if (!fragment.viewModel().isMapInitialized()) {
                Log.d("zazazazaza", " Map11 false")
                fragment.viewModel().mapInitializedData().setValue(false)
                fragment.viewModel().setMapInitialized(true)
            }

            Log.d("zazazazaza", " GOT MDState: " + drawState.markers.size + " " + drawState.zones.size)
            // Clearing removes everything drawn before, so each emission redraws from scratch;
            // bounceLines is emptied along with the map.
            fragment.googleMap()?.clear()
            fragment.bounceLines().clear()
            // Each added marker is tagged with its matching entry
            drawState.markers.map { fragment.googleMap()?.addMarker(it) }
                .zip(drawState.markerPairs)
                .forEach { (marker, pair) -> marker?.setTag(pair) }

            // The bounce marker carries itself as its tag and opens its info window at once.
            drawState.bounceMarker?.let {
                fragment.googleMap()?.addMarker(it.options)?.apply {
                    setTag(it)
                    showInfoWindow()
                }
            }
            if (drawState.zones.isNotEmpty()) {
                // Zone polylines are drawn once each zone has been fetched
                val points = ArrayList<LatLng>()
                // Each zone has its own subscription, so polylines appear as their fetches
                // complete, in whatever order that is.
                drawState.zones.map {
                    fragment.viewModel().fetchZone(it.zoneId, it.zoneName, it.isLine)
                        .subscribe(
                            PolylineConsumer(it, this@DrawStateObserver, points, drawState),
                            MainThreadPoster(this@DrawStateObserver, points, drawState)
                        )
                }
            } else {
                Log.d(
                    "zazazazaza",
                    " moveToBounds : " + drawState.markers.size + " " + drawState
                )

                // The second argument tells moveToBounds whether the marker list is empty.
                fragment.moveToBounds(drawState.points, drawState.markers.isEmpty())
            }

            // Each parking item's encoded polygon string is decoded. A decode failure is printed
            // and leaves the points list empty, so no polygon is added for that item.
            drawState.parkingItems?.forEach {
                BounceMapFragment.parkingMapHelper(fragment)
                    .polygonOptions(it)
                    .apply {
                        val pointsList = ArrayList<LatLng>()
                        try {
                            val polygonList: List<LatLng> = PolyUtil.decode(it.polygon?.trim())
                            for (point in polygonList) {
                                pointsList.add(point)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        if (pointsList.isNotEmpty()) {
                            // prepareItem runs once per decoded point rather than once per item.
                            // Every point is appended to the polygon options before the polygon is
                            // added.
                            pointsList.forEach { point ->
                                BounceMapFragment.parkingMapHelper(fragment)
                                    .prepareItem(it)
                                add(point)
                            }
                            fragment.googleMap()?.addPolygon(this)
                        }
                    }
            }

            // The codes come as one comma-separated string, and null becomes empty so nothing is
            // drawn. Codes are decoded one at a time, so a bad code is logged to Logcat and
            // Crashlytics and the rest are still drawn.
            val polygonCodes: CharSequence = BikeTypeConfig.polygonCodes() ?: ""
            if (polygonCodes.isNotEmpty()) {
                polygonCodes.split(",").forEach { pCode ->
                    try {
                        BounceMapFragment.parkingMapHelper(fragment)
                            .run {
                                decodePolygon(pCode.trim())?.let { polygonOptions ->
                                    fragment.googleMap()?.addPolygon(polygonOptions)
                                }
                            }
                    } catch (e: Exception) {
                        val message = "Error occurred while decoding the Polygon: $pCode"
                        Log.e(fragment.logTag(), message)
                        e.printStackTrace()
                        Crashlytics.log(Log.ERROR, fragment.logTag(), message)
                        Crashlytics.logException(e)
                    }
                }
            }
        }
    }
}
