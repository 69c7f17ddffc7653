package com.weldevel.app.api.model

import com.google.gson.annotations.SerializedName

/** The current trip as the app keeps it. */
open class TripData(@SerializedName("booking_id") val bookingId: Int)
