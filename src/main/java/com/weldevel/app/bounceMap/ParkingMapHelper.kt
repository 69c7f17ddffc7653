/*
 * Turns encoded polylines into map polygons and remembers which parkings have been handled.
 */
package com.weldevel.app.bounceMap

import com.google.android.gms.maps.model.PolygonOptions
import com.google.maps.android.PolyUtil

/** Builds the map areas of parkings and no-parking zones. */
class ParkingMapHelper {
    /** The parkings drawn so far. */
    val drawn = mutableListOf<ParkingItem>()

    fun polygonOptions(item: ParkingItem) = PolygonOptions()

    fun prepareItem(item: ParkingItem) {
        // ParkingItem does not override equals, so this skips an item only when the same object is
        // added twice.
        if (item !in drawn) drawn.add(item)
    }

    /** The area of an encoded polygon; null when it has no points. */
    fun decodePolygon(code: String): PolygonOptions? {
        val points = PolyUtil.decode(code)
        // No points gives null rather than an empty polygon.
        if (points.isEmpty()) return null
        return PolygonOptions().apply { points.forEach { add(it) } }
    }
}
