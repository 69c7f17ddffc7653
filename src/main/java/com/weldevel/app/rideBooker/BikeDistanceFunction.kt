/*
 * Maps a pickup item to its distance text, or an empty string when either is null.
 */
package com.weldevel.app.rideBooker

import androidx.arch.core.util.Function
import com.weldevel.app.api.model.PickupItem

object BikeDistanceFunction : Function<PickupItem?, String> {
  override fun apply(input: PickupItem?): String {
    return input?.distance ?: ""
  }
}
