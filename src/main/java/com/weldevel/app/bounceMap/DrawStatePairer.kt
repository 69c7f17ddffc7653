/*
 * RxJava BiFunction that pairs the map-initialized flag with a draw state into the shape
 * DrawStateObserver consumes. The flag comes first, and both values pass through unchanged.
 */
package com.weldevel.app.bounceMap

import com.weldevel.app.bounceMap.BounceMapViewModel.MapDrawState
import io.reactivex.functions.BiFunction

object DrawStatePairer :
    BiFunction<Boolean, MapDrawState, Pair<Boolean, MapDrawState>> {
    @Throws(Exception::class)
    override fun apply(t: Boolean, u: MapDrawState): Pair<Boolean, MapDrawState> {
        return pairWithDrawState(t, u)
    }

    private fun pairWithDrawState(
        mapInitialized: Boolean,
        mapDrawState: MapDrawState
    ): Pair<Boolean, MapDrawState> {
        return Pair(mapInitialized, mapDrawState)
    }
}
