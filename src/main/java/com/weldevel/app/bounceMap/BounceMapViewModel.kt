/*
 * Loads the vehicles, zones and parkings around a location and turns them into a MapDrawState for
 * the map fragment. Map readiness and draw state live in separate subjects, and combineLatest
 * emits only once both hold a value. So nothing is drawn before the map exists and the first load
 * has finished, and each later load or ready signal emits again. The vehicle list is also
 * published on its own through bikes.
 */
package com.weldevel.app.bounceMap

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.PolyUtil
import com.weldevel.app.api.DorbeLiaApi
import com.weldevel.app.api.ErrorHandler
import com.weldevel.app.api.model.PickupItem
import com.weldevel.app.extras.AppController
import com.weldevel.app.newCity.BikeTypeConfig
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/** A zone's outline, ready to draw. */
class BouncePolyLine(val options: PolylineOptions)

/** The home map: the bikes and zones near the user, and what is drawn for them. */
class BounceMapViewModel(application: Application) : AndroidViewModel(application) {
    /** A zone to draw: its outline comes from the server by id. */
    class BounceZone(val zoneId: String, val zoneName: String?, val isLine: Boolean, val isFilled: Boolean)

    /** The user's own marker. */
    class BounceMarker(val options: MarkerOptions)

    /** Everything the map shows at once; markerPairs are the bikes behind the markers, in order. */
    class MapDrawState(
        val markers: List<MarkerOptions>,
        val markerPairs: List<PickupItem>,
        val bounceMarker: BounceMarker?,
        val zones: List<BounceZone>,
        val points: List<LatLng>,
        val parkingItems: List<ParkingItem>?
    )

    /**
     * A plain flag that is set and read only through its accessors. It is separate from
     * mapInitializedData, which the fragment sets after framing the camera.
     */
    private var mapInitialized = false
    private val mapInitializedData = MutableLiveData<Boolean>()
    /**
     * Behavior subjects hand their latest value to the combiner, so it does not matter whether
     * onMapReady or load comes first.
     */
    private val mapReady = BehaviorSubject.create<Boolean>()
    private val drawStates = BehaviorSubject.create<MapDrawState>()
    private val bikes = MutableLiveData<List<PickupItem>>()
    private val drawState = MutableLiveData<Pair<Boolean, MapDrawState>>()

    init {
        // postValue lets the pair arrive from whichever thread the subjects emitted on.
        @Suppress("CheckResult")
        Observable.combineLatest(mapReady, drawStates, DrawStatePairer).subscribe { drawState.postValue(it) }
    }

    fun isMapInitialized() = mapInitialized
    fun setMapInitialized(initialized: Boolean) {
        mapInitialized = initialized
    }

    fun mapInitializedData(): MutableLiveData<Boolean> = mapInitializedData
    fun drawState(): LiveData<Pair<Boolean, MapDrawState>> = drawState
    fun bikes(): LiveData<List<PickupItem>> = bikes

    fun onMapReady() = mapReady.onNext(true)

    /** Loads the bikes, zones and parkings around [location]. */
    @SuppressLint("CheckResult")
    fun load(location: LatLng) {
        // Before drawing, the reply's geo id is stored in a shared config object.
        DorbeLiaApi.create(getApplication(), object : ErrorHandler {}).initLoad(location.latitude, location.longitude)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                BikeTypeConfig.CityPolygonCodes.geoId = result.geoId
                // Vehicles without a position are dropped here, which is why the !! on latLng
                // below holds.
                val vehicles = result.vehicles.orEmpty().filter { it.latLng != null }
                bikes.value = vehicles
                // Points are every vehicle position followed by the user's location, so the list
                // is never empty; three bikes give four entries.
                drawStates.onNext(
                    MapDrawState(
                        vehicles.map { MarkerOptions().position(it.latLng!!).title(it.model) },
                        vehicles,
                        BounceMarker(MarkerOptions().position(location).title("You")),
                        result.zones.orEmpty(),
                        vehicles.map { it.latLng!! } + location,
                        result.parkings
                    )
                )
            }, ThrowableConsumer)
    }

    /** A zone's outline from the server, decoded. */
    fun fetchZone(zoneId: String, zoneName: String?, isLine: Boolean): Observable<BouncePolyLine?> =
        AppController.bounceApi.zone(zoneId)
            .map<BouncePolyLine?> { BouncePolyLine(PolylineOptions().addAll(PolyUtil.decode(it.polyline))) }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
