package com.weldevel.app.rideBooker

import androidx.arch.core.util.Function
import com.weldevel.app.api.model.PickupItem

/**
 * Builds the walk label by appending " walk" to the pickup item's time text; without a time the
 * label is empty.
 */
object BikeWalkFunction : Function<PickupItem?, String> {
  override fun apply(input: PickupItem?): String {
    return input?.time?.let { "$it walk" } ?: ""
  }
}
