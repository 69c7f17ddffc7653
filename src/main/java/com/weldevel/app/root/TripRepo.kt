/*
 * Owns the app's current trip. saveTrip caches it, stores it as JSON through the ride-booking DAO,
 * records it in Prefs and starts RideService; getCurrentTripData returns the cache or reloads it
 * from the DAO. The cache lives in the companion, so every TripRepo shares it, and the static
 * getCurrentTripData reaches it through the most recently built instance. cancelBooking and
 * onTripEnded both end in clearTrip, which stops the service and drops the cache and the stored
 * row; onTripEnded also queues one location update. The nested TripData is a separate Parcelable
 * used for the fare breakup.
 */
package com.weldevel.app.root

import android.annotation.SuppressLint
import android.app.Application
import android.content.Intent
import androidx.work.WorkManager
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.api.BounceApi
import com.weldevel.app.api.model.BikeType
import com.weldevel.app.bounceMap.CommonRepo
import com.weldevel.app.store.RideBookingDataHelper
import com.weldevel.app.store.dao.RideBooking
import com.weldevel.app.updateLocation.RideService
import com.weldevel.app.update_location.workers.LocationUpdateWorker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.os.Parcel
import android.os.Parcelable
import com.weldevel.app.jsonViewGenerator.data.RowData

/**
 * Holds the current trip: kept in [RideBookingDataHelper] so that it outlives the process, tracked by
 * [RideService] while it lasts, and followed by one location fix ([LocationUpdateWorker]) when it ends.
 */
class TripRepo(val app: Application, val bounceApi: BounceApi, val commonRepo: CommonRepo, val baseUrl: String) {
    /**
     * A getter, so the DAO is fetched from the helper on every use.
     */
    private val dao get() = RideBookingDataHelper.getInstance(app).rideBookingDao()

    init {
        // Each new TripRepo replaces the instance that the companion's getCurrentTripData uses.
        instance = this
    }

    fun getCurrentTripData(): com.weldevel.app.api.model.TripData? {
        // While the cache is null, every call reads the DAO again. Once a trip is found, the same
        // cached object is returned.
        if (currentTrip == null) {
            currentTrip = dao.current()?.let { Gson().fromJson(it.tripJson, com.weldevel.app.api.model.TripData::class.java) }
        }
        return currentTrip
    }

    /** Drops the cached trip so that the next read takes the stored one, as a push about the trip asks. */
    fun refresh() {
        currentTrip = null
    }

    /** How far the device clock runs ahead of the server's, in milliseconds. */
    fun getTimeDiff() = commonRepo.bookingTimer().serverDelayTime

    fun saveTrip(trip: com.weldevel.app.api.model.TripData, bikeType: BikeType) {
        currentTrip = trip
        // The booking id is stored as text and the bike type by its enum name.
        dao.save(RideBooking(trip.bookingId.toString(), Gson().toJson(trip), bikeType.name))
        Prefs.putString("client_logging_booking_id", trip.bookingId.toString())
        Prefs.putString("client_trip_status", "booked")
        // The service is started last, after the cache, the stored row and Prefs all hold the
        // trip.
        app.startService(Intent(app, RideService::class.java))
    }

    /** Keeps where the current trip is with the stored trip. */
    fun setTripStatus(status: TripStatus) {
        // Both a stored row and a readable trip are needed; without either, the status is not
        // saved.
        val stored = dao.current() ?: return
        val trip = getCurrentTripData() ?: return
        // Changes the cached object itself, so readers see the new status before the row is
        // rewritten.
        trip.tripStatus = status
        // copy keeps the row's other fields and replaces only the JSON.
        dao.save(stored.copy(tripJson = Gson().toJson(trip)))
    }

    /** Cancels the booking on the server; [onDone] gets whether it was cancelled, on the main thread. */
    @SuppressLint("CheckResult")
    fun cancelBooking(bookingId: Int, reason: String?, onDone: (Boolean) -> Unit) {
        bounceApi.cancelBooking(bookingId, reason).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only cancelling the current trip clears it; cancelling another booking id leaves
                // the stored trip in place.
                if (getCurrentTripData()?.bookingId == bookingId) clearTrip()
                // Called after the clear, so the caller already sees the trip gone. Any error
                // reports false and leaves the trip as it was.
                onDone(true)
            }, { onDone(false) })
    }

    private fun clearTrip() {
        app.stopService(Intent(app, RideService::class.java))
        currentTrip = null
        dao.clear()
    }

    fun onTripEnded() {
        // The status is written before the trip is cleared, and the location work is then queued
        // on WorkManager.
        Prefs.putString("client_trip_status", "trip_ended")
        clearTrip()
        WorkManager.getInstance(app).enqueue(LocationUpdateWorker.getLocationUpdateOneTimeWorkRequest())
    }

    /** Where a trip is. */
    enum class TripStatus { BIKE_BOOKED, BIKE_IN_TRIP, TRIP_ENDED }

    /** A ride's estimate: time, distance and fare with their breakdown, as the fare breakup shows it. */
    class TripData(
        val tripTime: String?,
        val tripDistance: String?,
        val tripAmount: String?,
        val walletLimit: List<RowData>?,
        val tripStartTime: Long?,
        val tripEndTime: Long?,
        val bookingId: String?,
        val tripBikeType: BikeType?
    ) : Parcelable {
        /**
         * Reads the fields in exactly the order writeToParcel writes them; if one side changes
         * without the other, every later field is misread.
         */
        constructor(source: Parcel) : this(
            source.readString(), source.readString(), source.readString(), source.createTypedArrayList(RowData.CREATOR),
            source.readValue(null) as Long?, source.readValue(null) as Long?, source.readString(),
            source.readString()?.let { BikeType.valueOf(it) }
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(tripTime)
            dest.writeString(tripDistance)
            dest.writeString(tripAmount)
            dest.writeTypedList(walletLimit)
            // writeValue keeps a null Long distinct from 0, and readValue restores it as null.
            dest.writeValue(tripStartTime)
            dest.writeValue(tripEndTime)
            dest.writeString(bookingId)
            // The bike type travels by enum name, and a null type stays null.
            dest.writeString(tripBikeType?.name)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<TripData> {
                override fun createFromParcel(source: Parcel) = TripData(source)
                override fun newArray(size: Int) = arrayOfNulls<TripData>(size)
            }
        }
    }

    companion object {
        /**
         * Volatile, so a trip set on one thread is seen by reads on another.
         */
        @Volatile
        private var currentTrip: com.weldevel.app.api.model.TripData? = null
        @Volatile
        private var instance: TripRepo? = null

        /** The current trip of the app's repo, for callers without one at hand. */
        fun getCurrentTripData() = instance?.getCurrentTripData()
    }
}
