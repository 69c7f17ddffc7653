/*
 * Runs place searches and saves through the repository on the IO scheduler and publishes the
 * results on the main thread into two LiveData: places for the list, and state for how picking is
 * going. Default loading and search both write places, so whichever finishes last is what is
 * shown. getMutableState exposes the same state object so other code can post to it, such as a
 * set-on-map pick.
 */
package com.weldevel.app.selectLocation

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.weldevel.app.model.SelectLocationPlace
import com.weldevel.app.selectLocation.data.SelectLocationRepository
import com.weldevel.app.selectLocation.data.SelectLocationState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Search and saving of places for the place pickers. */
class SelectLocationViewModel(private val repository: SelectLocationRepository) : ViewModel() {
    private val places = MutableLiveData<List<SelectLocationPlace>>()
    private val state = MutableLiveData<Pair<SelectLocationState.State, SelectLocationPlace?>>()
    private var application: Application? = null

    fun setApplication(application: Application) {
        this.application = application
    }

    fun getPlacesLiveData(): LiveData<List<SelectLocationPlace>> = places
    /** The picking state and its place; the place is null for setting it on the map. */
    @Suppress("UNCHECKED_CAST")
    fun getState() = state as LiveData<Pair<SelectLocationState.State, SelectLocationPlace>>
    fun getMutableState(): MutableLiveData<Pair<SelectLocationState.State, SelectLocationPlace?>> = state

    /** The user's recent picks. */
    fun getSearchResults(): Observable<List<SelectLocationPlace>> = repository.savedPlaces().subscribeOn(Schedulers.io())

    @SuppressLint("CheckResult")
    fun loadDefaultPlaces() {
        getSearchResults().observeOn(AndroidSchedulers.mainThread()).subscribe({ places.value = it }, {})
    }

    @SuppressLint("CheckResult")
    fun search(text: String, lat: String, lon: String) {
        // A failed search leaves places as it was and posts STATE_ERROR with no place.
        repository.search(text, lat, lon).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ places.value = it }, { state.value = Pair(SelectLocationState.State.STATE_ERROR, null) })
    }

    @SuppressLint("CheckResult")
    fun savePlace(place: SelectLocationPlace) {
        // Posted at once on the calling thread, before the IO work starts, so observers see
        // loading ahead of the result.
        state.value = Pair(SelectLocationState.State.STATE_LOADING, place)
        // On success the repository hands back the saved place itself; on failure the error state
        // still carries the place that was being saved.
        repository.save(place).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { state.value = Pair(SelectLocationState.State.STATE_LOCATION_SAVE_SUCCESS, it) },
            { state.value = Pair(SelectLocationState.State.STATE_ERROR, place) })
    }
}
