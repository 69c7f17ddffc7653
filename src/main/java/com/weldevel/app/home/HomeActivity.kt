/*
 * Builds the home screen: a BounceMapFragment map, a horizontal row of bikes from
 * BounceMapViewModel, a destination field, and booking controls driven by RideBookerViewModel.
 * Picking a bike or a destination hands it to the booker, which estimates and books, and the
 * booker's LiveData fill the text views, the fare layout and the progress views. At start the
 * user's location is found once, stored in the common repo, and used to load the map and the
 * current place. Every Rx subscription goes into loads, which onDestroy disposes.
 */
package com.weldevel.app.home

import android.Manifest
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiscreteScrollLinearSnapHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.maps.model.LatLng
import com.weldevel.app.R
import com.weldevel.app.api.model.PickupItem
import com.weldevel.app.bounceMap.ApiCallState
import com.weldevel.app.bounceMap.BounceMapFragment
import com.weldevel.app.bounceMap.BounceMapViewModel
import com.weldevel.app.bounceMap.MapStateCombiner
import com.weldevel.app.locationUtils.LocationModeStatus
import com.weldevel.app.locationUtils.LocationRequestUtils
import com.weldevel.app.map.MapUtils
import com.weldevel.app.model.SelectLocationPlace
import com.weldevel.app.extras.AppController
import com.weldevel.app.rideBooker.RideBookerViewModel
import com.weldevel.app.rideFinder.view.DistanceTimeLayout
import com.weldevel.feedback_new.fare.FareDetailFragment
import com.weldevel.app.selectLocation.SelectLocation
import com.weldevel.app.selectLocation.SelectLocationInternal
import com.weldevel.app.utils.ToastHelper
import com.weldevel.app.utils.setVisibleOrGone
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import pl.charmas.android.reactivelocation2.ReactiveLocationProvider
import java.util.concurrent.TimeUnit

/**
 * The launcher: the map of bikes near the user and the booking of one (pick a destination and a
 * bike, see the estimate, book). Notifications, deep links and the end of a trip return here.
 */
class HomeActivity : AppCompatActivity() {
    private lateinit var booker: RideBookerViewModel
    private val loads = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // The repos must exist before getCommonRepo and getTripRepo are read below.
        AppController.getInstance(this).checkAndCreateRepos()
        val commonRepo = AppController.getCommonRepo()
        // A custom factory is needed because RideBookerViewModel takes the repos and the API in
        // its constructor. The provider keeps the same instance across re-creation, so the factory
        // runs only when none exists yet.
        booker = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>) =
                RideBookerViewModel(commonRepo, AppController.getTripRepo(), AppController.bounceApi) as T
        }).get(RideBookerViewModel::class.java)
        // commitNow attaches the map fragment at once. After re-creation the fragment manager
        // restores it, and another add would put a second map in the same container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.home_map_container, BounceMapFragment()).commitNow()
        }
        // Scoped to the activity, so any of its fragments that ask the activity's provider get
        // this same instance.
        val map = ViewModelProvider(this).get(BounceMapViewModel::class.java)

        val bikes = findViewById<RecyclerView>(R.id.home_bikes)
        bikes.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        DiscreteScrollLinearSnapHelper(bikes, null).attachToRecyclerView(bikes)
        map.bikes().observe(this) { bikes.adapter = BikesAdapter(it) { bike -> booker.selectBike(bike) } }

        val destination = findViewById<TextView>(R.id.home_destination)
        // Shared by the search result and the map pick, so both store the place, show its address
        // and ask for a new estimate the same way.
        val onDestination = { place: SelectLocationPlace ->
            commonRepo.adState().setPlace(place)
            destination.text = place.address
            booker.estimate()
        }
        destination.setOnClickListener {
            // lateinit lets the callback refer to the picker it is given to, so the sheet is
            // dismissed whatever was chosen.
            lateinit var picker: SelectLocation
            picker = SelectLocation.createInstance(SelectLocation.Companion.SearchType.DESTINATION, true, { onMap, cancelled, place ->
                if (onMap) {
                    SelectLocationInternal().apply {
                        setSetLocationMapDefaultLatLng(AppController.getInstance(this@HomeActivity).getPlaceRepo().getCurrentPlace()?.latLng)
                        onSelectLocation = { it?.let(onDestination) }
                    }.show(supportFragmentManager, "destination_on_map")
                } else if (!cancelled && place != null) {
                    onDestination(place)
                }
                picker.dismiss()
            }, {})
            picker.show(supportFragmentManager, "destination")
        }

        val book = findViewById<Button>(R.id.home_book)
        book.setOnClickListener { booker.bookBike() }
        booker.bikeWalk.observe(this) { findViewById<TextView>(R.id.home_bike_walk).text = it }
        booker.bikeDistance.observe(this) { findViewById<TextView>(R.id.home_bike_distance).text = it }
        booker.estimationProgressVisible.observe(this) { findViewById<View>(R.id.home_estimate_progress).setVisibleOrGone(it) }
        booker.bookingConfirmed().observe(this) { confirmed -> confirmed.msg?.let { ToastHelper.makeText(this, it, Toast.LENGTH_LONG).show() } }
        booker.estimateDistance.observe(this) { findViewById<TextView>(R.id.home_estimate_distance).text = it }
        booker.estimateTime.observe(this) { findViewById<TextView>(R.id.home_estimate_time).text = it }
        val fare = findViewById<DistanceTimeLayout>(R.id.home_fare)
        // The fare layout is made visible with the first estimate, and a null amount shows as
        // empty text.
        booker.estimateData().observe(this) {
            fare.visibility = View.VISIBLE
            fare.setInfo(it.distance, it.time, it.amount.orEmpty(), emptyList(), commonRepo.adState().pickupItem()?.bikeType, false)
        }
        fare.onDistanceTimeLayoutClickedObservable.observe(this) {
            FareDetailFragment.newInstance(it, true).show(supportFragmentManager, "FareDetailsFragment")
        }
        booker.confirmBookingVisible.observe(this) { book.setVisibleOrGone(it) }
        booker.bookingProgressVisible.observe(this) { findViewById<View>(R.id.home_booking_progress).setVisibleOrGone(it) }
        booker.onErrorInBookingBike.observe(this) { findViewById<View>(R.id.home_booking_error).setVisibleOrGone(it) }
        // The confirmation shows only in SCREEN_BIKE_BOOKED or SCREEN_CARNOT_BOOKED, and then
        // carries the current trip's plate and access code when trip data exists.
        commonRepo.screenState().observe(this) { state ->
            val booked = state == ApiCallState.SCREEN_BIKE_BOOKED || state == ApiCallState.SCREEN_CARNOT_BOOKED
            val confirmation = findViewById<TextView>(R.id.home_booking_confirmation)
            confirmation.setVisibleOrGone(booked)
            AppController.getTripRepo().getCurrentTripData()?.takeIf { booked }?.let {
                confirmation.text = getString(R.string.home_booked, it.licensePlate, it.accessCode)
            }
        }
        // The map cover goes once the map is initialised and its state drawn.
        val drawn = BehaviorSubject.createDefault(false)
        val initialized = BehaviorSubject.createDefault(false)
        map.drawState().observe(this) { drawn.onNext(it.first) }
        map.mapInitializedData().observe(this) { initialized.onNext(it) }
        // combineLatest waits for both sources. The false defaults let it emit at once, so the
        // cover shows from the start and hides only when MapStateCombiner yields true.
        loads.add(Observable.combineLatest(drawn, initialized, MapStateCombiner)
            .subscribe { findViewById<View>(R.id.home_map_cover).setVisibleOrGone(!it) })

        // The first load waits for the user's place, which is then handed on to the place repo.
        loads.add(Observable.combineLatest(Observable.just(true), userLatLng(commonRepo.lastLocation()), LatLngCombiner).take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { userLatLng ->
                commonRepo.setLastLocation(userLatLng)
                // Because of take(1), the map loads once per activity creation, with either the
                // phone's location or the stored fallback.
                map.load(userLatLng)
                // The address lookup runs on the io scheduler; on failure the place repo keeps its
                // current place.
                loads.add(MapUtils.getPlaceFromLocation(this, userLatLng.latitude, userLatLng.longitude)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ AppController.getInstance(this).getPlaceRepo().setCurrentPlace(it) }, {}))
            })
    }

    /** The phone's location when it may be read (its last fix, else the next within 10 s), else [fallback]. */
    private fun userLatLng(fallback: LatLng): Observable<LatLng> {
        // Without fine location permission the stored location is used at once; nothing here asks
        // for the permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Observable.just(fallback)
        }
        val provider = ReactiveLocationProvider(this)
        // concat reaches this single high-accuracy update only when the last-known source
        // completes without a fix, and take(1) stops after the first location either way.
        val fix = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setNumUpdates(1)
        return Observable.concat(provider.getLastKnownLocation(), provider.getUpdatedLocation(fix)).take(1)
            .map { LatLng(it.latitude, it.longitude) }
            .timeout(10, TimeUnit.SECONDS, Observable.just(fallback))
    }

    /** Says when the phone's location sources give no accuracy or are off. */
    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back after turning location on or off shows the
        // current state.
        val manager = getSystemService(LocationManager::class.java)
        // Each provider becomes NOT_PRESENT when the device lacks it, PRESENT when it is on and
        // DISABLED when it is off; these values are read once, when mode is called.
        fun mode(provider: String) = Observable.just(when {
            provider !in manager.allProviders -> LocationModeStatus.NOT_PRESENT
            manager.isProviderEnabled(provider) -> LocationModeStatus.PRESENT
            else -> LocationModeStatus.DISABLED
        })
        loads.add(Observable.combineLatest(mode(LocationManager.NETWORK_PROVIDER), mode(LocationManager.GPS_PROVIDER),
            mode(LocationManager.PASSIVE_PROVIDER), PowerModeStatusCombiner).subscribe {
            // The warning shows for any combined result other than SOME_ACCURACY.
            findViewById<View>(R.id.home_location_off).setVisibleOrGone(it != LocationRequestUtils.CombinedLocationType.SOME_ACCURACY)
        })
    }

    override fun onDestroy() {
        // Disposes every subscription added here, including the one added at each resume.
        loads.dispose()
        super.onDestroy()
    }

    /** The bikes near the user; a tap picks one. */
    private class BikesAdapter(private val bikes: List<PickupItem>, private val onPick: (PickupItem) -> Unit) :
        RecyclerView.Adapter<BikesAdapter.Holder>() {
        class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

        override fun getItemCount() = bikes.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.home_bike_item, parent, false) as TextView)

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val bike = bikes[position]
            holder.text.text = holder.text.context.getString(R.string.home_bike, bike.model, bike.licensePlate, bike.distance)
            holder.text.tag = position
            // The click passes the bike captured when this row was bound.
            holder.text.setOnClickListener { onPick(bike) }
        }
    }
}
