package com.weldevel.app.bounceMap

import com.google.gson.annotations.SerializedName
import com.weldevel.app.api.model.PickupItem

/** Reply to the app's initial load: the bikes near the user, the city's zones and parkings, and the city. */
class InitLoadResult(
    val vehicles: List<PickupItem>?,
    val zones: List<BounceMapViewModel.BounceZone>?,
    val parkings: List<ParkingItem>?,
    @SerializedName("geo_id") val geoId: String? = null
)

/** A parking area, drawn as the polygon its encoded polyline gives. */
class ParkingItem(val name: String?, val polygon: String?)
