package com.weldevel.app.selectLocation

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.weldevel.app.model.SelectLocationPlace
import com.weldevel.app.selectLocation.repository.PlaceDetails
import com.weldevel.app.selectLocation.repository.SelectLocationRepository
import io.reactivex.Observable

/** Search and saving of places for the place picker. */
class SelectLocationViewModel(private val repository: SelectLocationRepository) : ViewModel() {
    val searchResults = MutableLiveData<List<SelectLocationPlace>>()
    val mutablePlaceDetailState = MutableLiveData<Pair<PlaceDetails.Status, SelectLocationPlace?>>()
    val placeDetailState: MutableLiveData<Pair<PlaceDetails.Status, SelectLocationPlace?>> get() = mutablePlaceDetailState
    private var application: Application? = null

    fun initialize(application: Application) {
        this.application = application
    }

    fun refresh() {}

    fun getSavedPlaces(): Observable<List<SelectLocationPlace>> = repository.savedPlaces()

    fun searchPlaces(text: String, lat: String, lon: String) {
        searchResults.value = repository.search(text)
    }

    fun savePlace(place: SelectLocationPlace) {
        mutablePlaceDetailState.value = Pair(PlaceDetails.Status.STATE_LOADING, place)
        repository.save(place)
        mutablePlaceDetailState.value = Pair(PlaceDetails.Status.STATE_LOCATION_SAVE_SUCCESS, place)
    }
}
