package com.weldevel.app.api.model

import com.google.gson.annotations.SerializedName
import com.weldevel.app.root.TripRepo

/** The current trip as the app keeps it. */
open class TripData(@SerializedName("booking_id") val bookingId: Int) {
    var tripStatus: TripRepo.TripStatus? = null
    var bikeLat: Double? = null
    var bikeLng: Double? = null
}
