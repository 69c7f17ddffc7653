/*
 * Maps the API call state to true only on the estimated screen; null and other states give false.
 */
package com.weldevel.app.rideBooker

import androidx.arch.core.util.Function
import com.weldevel.app.bounceMap.ApiCallState

object ConfirmBookingVisibilityFunction : Function<ApiCallState?, Boolean> {
  override fun apply(input: ApiCallState?): Boolean {
    return input == ApiCallState.SCREEN_BIKE_ESTIMATED
  }
}
