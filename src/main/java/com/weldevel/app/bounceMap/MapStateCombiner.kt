/*
 * RxJava BiFunction that logs both flags and returns true only when the draw state was updated and
 * the map is initialized. For example, (true, false) gives false.
 */
package com.weldevel.app.bounceMap

import android.util.Log
import io.reactivex.functions.BiFunction

object MapStateCombiner : BiFunction<Boolean, Boolean, Boolean> {
    @Throws(Exception::class)
    override fun apply(t: Boolean, u: Boolean): Boolean {
        return combineMapStates(t, u)
    }

    private fun combineMapStates(mapDrawStateUpdated: Boolean, mapInitialized: Boolean): Boolean {
        Log.d("MapChoreograph", "mapCoverLayout: mapDrawStateUpdated $mapDrawStateUpdated mapInitialized $mapInitialized")
        return mapDrawStateUpdated && mapInitialized
    }
}
