/*
 * Passes through the time text of an estimate unchanged, for use as a mapping function.
 */
package com.weldevel.app.rideBooker

import androidx.arch.core.util.Function

object EstimateTimeFunction : Function<RideBookerViewModel.EstimateData, String> {
  override fun apply(input: RideBookerViewModel.EstimateData): String {
    return input.time
  }
}
