package com.weldevel.app.root

import android.app.Application
import com.weldevel.app.api.BounceApi
import com.weldevel.app.bounceMap.CommonRepo
import java.io.Serializable

/** Holds the current trip. */
class TripRepo(val app: Application, val bounceApi: BounceApi, val commonRepo: CommonRepo, val baseUrl: String) {
    private var currentTrip: com.weldevel.app.api.model.TripData? = null

    fun getCurrentTripData(): com.weldevel.app.api.model.TripData? = currentTrip

    /** A ride's estimate: time, distance and fare, as the fare breakup shows it. */
    class TripData(val time: String?, val distance: String?, val amount: String?) : Serializable
}
