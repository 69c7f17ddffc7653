package com.weldevel.app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiscreteScrollLinearSnapHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weldevel.app.R
import com.weldevel.app.api.model.PickupItem
import com.weldevel.app.bounceMap.ApiCallState
import com.weldevel.app.bounceMap.BounceMapFragment
import com.weldevel.app.bounceMap.BounceMapViewModel
import com.weldevel.app.extras.AppController
import com.weldevel.app.rideBooker.RideBookerViewModel
import com.weldevel.app.rideFinder.view.DistanceTimeLayout
import com.weldevel.feedback_new.fare.FareDetailFragment
import com.weldevel.app.selectLocation.SelectLocation
import com.weldevel.app.utils.setVisibleOrGone

/**
 * The launcher: the map of bikes near the user and the booking of one (pick a destination and a
 * bike, see the estimate, book). Notifications, deep links and the end of a trip return here.
 */
class HomeActivity : AppCompatActivity() {
    private lateinit var booker: RideBookerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        AppController.getInstance(this).checkAndCreateRepos()
        val commonRepo = AppController.getCommonRepo()
        booker = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>) =
                RideBookerViewModel(commonRepo, AppController.getTripRepo(), AppController.bounceApi) as T
        }).get(RideBookerViewModel::class.java)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.home_map_container, BounceMapFragment()).commitNow()
        }
        val map = ViewModelProvider(this).get(BounceMapViewModel::class.java)

        val bikes = findViewById<RecyclerView>(R.id.home_bikes)
        bikes.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        DiscreteScrollLinearSnapHelper(bikes, null).attachToRecyclerView(bikes)
        map.bikes().observe(this) { bikes.adapter = BikesAdapter(it) { bike -> booker.selectBike(bike) } }

        val destination = findViewById<TextView>(R.id.home_destination)
        destination.setOnClickListener {
            lateinit var picker: SelectLocation
            picker = SelectLocation.createInstance(SelectLocation.Companion.SearchType.DESTINATION, true, { _, cancelled, place ->
                if (!cancelled && place != null) {
                    commonRepo.adState().setPlace(place)
                    destination.text = place.address
                    booker.estimate()
                }
                picker.dismiss()
            }, {})
            picker.show(supportFragmentManager, "destination")
        }

        val book = findViewById<Button>(R.id.home_book)
        book.setOnClickListener { booker.bookBike() }
        booker.bikeWalk.observe(this) { findViewById<TextView>(R.id.home_bike_walk).text = it }
        booker.estimateDistance.observe(this) { findViewById<TextView>(R.id.home_estimate_distance).text = it }
        booker.estimateTime.observe(this) { findViewById<TextView>(R.id.home_estimate_time).text = it }
        val fare = findViewById<DistanceTimeLayout>(R.id.home_fare)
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
        commonRepo.screenState().observe(this) { state ->
            val booked = state == ApiCallState.SCREEN_BIKE_BOOKED || state == ApiCallState.SCREEN_CARNOT_BOOKED
            val confirmation = findViewById<TextView>(R.id.home_booking_confirmation)
            confirmation.setVisibleOrGone(booked)
            AppController.getTripRepo().getCurrentTripData()?.takeIf { booked }?.let {
                confirmation.text = getString(R.string.home_booked, it.licensePlate, it.accessCode)
            }
        }
        map.load(commonRepo.lastLocation())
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
            holder.text.setOnClickListener { onPick(bike) }
        }
    }
}
