/*
 * Coordinates booking from the home screen over shared CommonRepo state. selectBike stores the
 * chosen bike in adState, and estimate and bookBike read the bike and destination back from there.
 * Each step moves screenState into a processing state and then into a result state, and the
 * visibility LiveData are derived from screenState, so views follow along without direct calls. A
 * successful booking goes to BookBikeConsumer together with the wait time and the start time.
 * sendBookingConfirmedEvent publishes the response once.
 */
package com.weldevel.app.rideBooker

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.weldevel.app.api.BounceApi
import com.weldevel.app.api.model.BookBikeResponse
import com.weldevel.app.api.model.PickupItem
import com.weldevel.app.bounceMap.ApiCallState
import com.weldevel.app.bounceMap.CommonRepo
import com.weldevel.app.extras.AppController
import com.weldevel.app.root.TripRepo
import com.weldevel.app.utils.SingleLiveEvent
import com.weldevel.app.utils.StateLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.math.roundToInt

/**
 * Booking a bike from the home screen: pick a bike and a destination, see the estimate, book. The
 * booking is confirmed no sooner than the booker's wait (remote config "booking_wait_time", ms).
 */
class RideBookerViewModel(val commonRepo: CommonRepo, val tripRepo: TripRepo, private val bounceApi: BounceApi) : ViewModel() {
    /** The estimate of a ride, as shown. */
    class EstimateData(val distance: String, val time: String, val amount: String? = null)

    /**
     * Set to false when each booking starts and to true when it fails, so a retry clears the old
     * error.
     */
    val onErrorInBookingBike = StateLiveData(false)
    private val selectedBike = MutableLiveData<PickupItem?>()
    private val estimate = MutableLiveData<EstimateData>()
    /**
     * A SingleLiveEvent delivers each confirmed booking once instead of replaying it to a new
     * observer.
     */
    private val bookingConfirmed = SingleLiveEvent<BookBikeResponse>()

    /**
     * Read from adState on every access, not stored here.
     */
    val rideAddress: String? get() = commonRepo.adState().place()?.address

    /**
     * These map functions run again whenever the chosen bike or the estimate changes.
     */
    val bikeDistance: LiveData<String> = Transformations.map(selectedBike, BikeDistanceFunction)
    val bikeWalk: LiveData<String> = Transformations.map(selectedBike, BikeWalkFunction)
    val estimateDistance: LiveData<String> = Transformations.map(estimate, EstimateDistanceFunction)
    val estimateTime: LiveData<String> = Transformations.map(estimate, EstimateTimeFunction)
    val confirmBookingVisible: LiveData<Boolean> = Transformations.map(commonRepo.screenState(), ConfirmBookingVisibilityFunction)
    val bookingProgressVisible: LiveData<Boolean> = Transformations.map(commonRepo.screenState(), BookingProgressFunction)
    val estimationProgressVisible: LiveData<Boolean> = Transformations.map(commonRepo.screenState(), EstimationProgressVisibilityFunction)

    fun bookingConfirmed(): LiveData<BookBikeResponse> = bookingConfirmed
    fun estimateData(): LiveData<EstimateData> = estimate

    /** Picks a bike; with a destination set, fetches the ride's estimate. */
    fun selectBike(bike: PickupItem) {
        // The marker takes bikeLat as text and the walk in minutes, which may be null.
        commonRepo.adState().select(bike, CommonRepo.PickupMarker(bike.bikeLat?.toString(), walkMinutes(bike), bike.imageUrl))
        // Set after adState so that observers and estimate see the same bike.
        selectedBike.value = bike
        // Runs straight away, so a destination picked earlier gets an estimate for the new bike.
        estimate()
    }

    @SuppressLint("CheckResult")
    fun estimate() {
        // Does nothing until both a bike and a destination are set.
        val bike = commonRepo.adState().pickupItem() ?: return
        val destination = commonRepo.adState().place()?.latLng ?: return
        commonRepo.screenState().update(ApiCallState.PROCESS_BIKE_ESTIMATE)
        bounceApi.estimate(bike.bikeId ?: return, destination.latitude, destination.longitude)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                estimate.value = EstimateData(it.distance, it.time, it.amount)
                commonRepo.screenState().update(ApiCallState.SCREEN_BIKE_ESTIMATED)
            }, { commonRepo.screenState().update(ApiCallState.SCREEN_HOME) })
    }

    /** Books the picked bike to the destination. */
    @SuppressLint("CheckResult")
    fun bookBike() {
        val bike = commonRepo.adState().pickupItem() ?: return
        val destination = commonRepo.adState().place()?.latLng ?: return
        onErrorInBookingBike.update(false)
        commonRepo.screenState().update(ApiCallState.PROCESS_BIKE_BOOKING)
        // Read at booking time, so an updated remote config value takes effect on the next
        // booking.
        val waitTime = FirebaseRemoteConfig.getInstance().getLong("booking_wait_time")
        bounceApi.bookBike(bike.bikeId ?: return, destination.latitude, destination.longitude)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(BookBikeConsumer(this, waitTime, System.currentTimeMillis(), walkMinutes(bike), walkMeters(bike)), {
                // A failed booking goes back to the estimated screen, so the user can retry with
                // the same estimate, and sets the error flag.
                commonRepo.screenState().update(ApiCallState.SCREEN_BIKE_ESTIMATED)
                onErrorInBookingBike.update(true)
            })
    }

    /** The booking is placed; the trip is saved once the booker's wait is over. */
    fun sendBookingConfirmed() {
        // Tracks the id of the chosen bike, which is null if no bike is chosen.
        AppController.getAnalyticsHelper().track("Bike Booked", mapOf("bike_id" to commonRepo.adState().pickupItem()?.bikeId))
    }

    fun sendBookingConfirmedEvent(response: BookBikeResponse) {
        bookingConfirmed.value = response
    }

    /**
     * Keeps only the digits of the shown time, so "5 min" gives 5; text with no digits gives null.
     */
    private fun walkMinutes(bike: PickupItem) = bike.time?.filter { it.isDigit() }?.toIntOrNull()
    /** The walk as shown ("120 m", "1.1 km") in metres. */
    private fun walkMeters(bike: PickupItem): Int? {
        // Finds the first number followed by a unit: "1.1 km" gives 1.1 and km, "120 m" gives 120
        // and m. With no match the method returns null.
        val (number, unit) = Regex("([\\d.]+)\\s*(km|m)").find(bike.distance.orEmpty())?.destructured ?: return null
        // km is multiplied by 1000 before rounding, so 1.1 km gives 1100 (from 1100.0000000000002)
        // and 0.25 km gives 250.
        return (number.toDouble() * if (unit == "km") 1000 else 1).roundToInt()
    }
}
