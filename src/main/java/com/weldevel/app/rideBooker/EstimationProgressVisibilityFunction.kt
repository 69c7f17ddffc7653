/*
 * Yields true only while a bike estimate is being processed; null and every other state yield
 * false.
 */
package com.weldevel.app.rideBooker

import androidx.arch.core.util.Function
import com.weldevel.app.bounceMap.ApiCallState

object EstimationProgressVisibilityFunction : Function<ApiCallState?, Boolean> {
    override fun apply(input: ApiCallState?): Boolean {
        return input == ApiCallState.PROCESS_BIKE_ESTIMATE
    }
}
