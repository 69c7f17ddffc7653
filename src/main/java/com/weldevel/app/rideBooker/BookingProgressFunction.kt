/*
 * Maps the API call state to true only while a bike booking is processing; null gives false.
 */
package com.weldevel.app.rideBooker

import androidx.arch.core.util.Function
import com.weldevel.app.bounceMap.ApiCallState

object BookingProgressFunction : Function<ApiCallState?, Boolean> {
  override fun apply(input: ApiCallState?): Boolean {
    return input == ApiCallState.PROCESS_BIKE_BOOKING
  }
}
