/*
 * Supplies places to the pickers as Observables from two sources: the newest saved picks in the
 * local Room table, and a remote place search whose results are mapped into SelectLocationPlace.
 * The local calls use fromCallable, so the database work runs only on subscribe, on whatever
 * scheduler the subscriber picks.
 */
package com.weldevel.app.selectLocation.data

import android.app.Activity
import com.weldevel.app.api.GoogleMapsApi
import com.weldevel.app.model.SelectLocationPlace
import com.weldevel.app.selectLocation.dao.SavedPlacesDatabase
import io.reactivex.Observable

/** The states of picking a place. */
object SelectLocationState {
    enum class State { STATE_LOADING, STATE_LOCATION_SAVE_SUCCESS, STATE_LOCATION_SET_ON_MAP, STATE_ERROR }
}

/** Places to pick from: the user's recent picks (saved on the phone) and a search of the maps service. */
class SelectLocationRepository(val activity: Activity) {
    /**
     * A getter, so each use asks getInstance again; after the first call that returns the shared
     * database.
     */
    private val dao get() = SavedPlacesDatabase.getInstance(activity).getPlacesDao()

    fun savedPlaces(): Observable<List<SelectLocationPlace>> = Observable.fromCallable { dao.recent(RECENT) }

    /**
     * Emits the saved place itself once the insert finishes, so the caller gets it back as the
     * success value.
     */
    fun save(place: SelectLocationPlace): Observable<SelectLocationPlace> = Observable.fromCallable { dao.save(place); place }

    /**
     * lat and lon are joined into one string, so "52.1" and "4.3" are sent as "52.1,4.3".
     */
    fun search(text: String, lat: String, lon: String): Observable<List<SelectLocationPlace>> =
        GoogleMapsApi.create().searchPlaces("", text, "$lat,$lon").map { response ->
            response.results.map {
                // A missing formatted address becomes an empty string, and the place is built
                // without a timestamp.
                SelectLocationPlace(it.name, it.formattedAddress.orEmpty(), it.placeId, it.geometry.location.lat, it.geometry.location.lng)
            }
        }

    companion object {
        const val RECENT = 10
    }
}
