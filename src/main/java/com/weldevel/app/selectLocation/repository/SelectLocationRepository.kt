package com.weldevel.app.selectLocation.repository

import android.app.Activity
import com.weldevel.app.model.SelectLocationPlace
import io.reactivex.Observable

/** The states of fetching and saving a picked place. */
object PlaceDetails {
    enum class Status { STATE_LOADING, STATE_LOCATION_SAVE_SUCCESS, STATE_LOCATION_SET_ON_MAP, STATE_ERROR }
}

/** The user's saved places, newest first. */
class SelectLocationRepository(val activity: Activity) {
    private val saved = mutableListOf<SelectLocationPlace>()

    fun savedPlaces(): Observable<List<SelectLocationPlace>> = Observable.fromCallable { saved.sortedByDescending { it.timestamp } }

    fun save(place: SelectLocationPlace) {
        saved.removeAll { it.latLng == place.latLng }
        saved.add(place)
    }

    fun search(text: String): List<SelectLocationPlace> =
        saved.filter { it.address.contains(text, ignoreCase = true) }
}
