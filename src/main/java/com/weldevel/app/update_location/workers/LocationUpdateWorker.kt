/*
 * WorkManager job that gets one high-accuracy location fix and stores it through
 * UserLocationRepository, together with the current booking id and trip status from Prefs. doWork
 * registers a listener on the main looper and returns without waiting for a fix. The listener's
 * first non-null location builds an UpdateLocation, sets the stored trip status to "post_trip",
 * inserts the row, unregisters itself and cancels all work with this worker's tag. A missing
 * permission or any other error during registration returns failure.
 */
package com.weldevel.app.update_location.workers

import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.util.Log
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.WorkManager
import com.weldevel.app.update_location.model.UpdateLocation
import com.weldevel.app.update_location.room.UserLocationRepository
import com.pixplicity.easyprefs.library.Prefs

class LocationUpdateWorker(
    private val context: Context,
    workerParams: WorkerParameters
) :
    Worker(context, workerParams) {

    /**
     * Kept in a field so the listener can pass itself to removeUpdates once its first fix arrives.
     */
    private var locationListener: LocationListener? = null

    companion object {

        private var TAG = "LocationUpdateWorker"

        fun getTAG(): String {
            return TAG
        }

        /**
         * These requests carry the same tag that onLocationChanged cancels, so one fix ends every
         * queued or running request with that tag.
         */
        fun getLocationUpdateOneTimeWorkRequest(): OneTimeWorkRequest {
            return OneTimeWorkRequest.Builder(LocationUpdateWorker::class.java)
                .addTag(getTAG()).build()
        }
    }

    override fun doWork(): ListenableWorker.Result {
        Log.d("UpdateLocation", "LocationUpdateWorker: Inside doWork()")
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            locationListener = object : LocationListener {
                override fun onLocationChanged(location: Location?) {
                    location?.let {
                        val latitude = location.latitude
                        val longitude = location.longitude
                        val timeStamp = System.currentTimeMillis()
                        // Both values default to empty strings when unset. The status is read
                        // before it is overwritten just below, so the row keeps the earlier value.
                        // For example, "on_trip" is stored in the row while Prefs then holds
                        // "post_trip".
                        val tripStatus = Prefs.getString("client_trip_status", "")
                        val bookingId = Prefs.getString("client_logging_booking_id", "")
                        val updateLocation = UpdateLocation(null, bookingId, latitude, longitude, timeStamp, tripStatus)
                        Prefs.putString("client_trip_status", "post_trip")
                        insertUserLocation(updateLocation)
                        locationManager.removeUpdates(locationListener)
                        WorkManager.getInstance().cancelAllWorkByTag(getTAG())
                    }
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

                }

                override fun onProviderEnabled(provider: String?) {

                }

                override fun onProviderDisabled(provider: String?) {

                }
            }

            // A minimum time of 0 and a minimum distance of 0 ask for fixes as often as the
            // provider gives them. The provider is chosen from the criteria, and the callbacks run
            // on the main looper, not on the worker's thread.
            locationManager.requestLocationUpdates(
                0,
                0f,
                getLocationCriteria(),
                locationListener,
                Looper.getMainLooper()
            )
        } catch (e: SecurityException) {
            // Registering for updates without location permission throws SecurityException, which
            // is reported here as failure.
            Log.d(LocationUpdateWorker.TAG, "User hasn't provided location permission to user")
            return ListenableWorker.Result.failure()
        } catch (e: Exception) {
            Log.d(LocationUpdateWorker.TAG, "Error in fetching location: ${e.message}")
            return ListenableWorker.Result.failure()
        }
        return ListenableWorker.Result.failure()
    }

    /**
     * These criteria favour a provider with fine, high horizontal and vertical accuracy over low
     * power use. They do not demand altitude, speed or bearing, and they allow providers that may
     * cost money.
     */
    private fun getLocationCriteria(): Criteria {
        val locationCriteria = Criteria()
        locationCriteria.accuracy = Criteria.ACCURACY_FINE
        locationCriteria.powerRequirement = Criteria.POWER_HIGH
        locationCriteria.isAltitudeRequired = false
        locationCriteria.isSpeedRequired = false
        locationCriteria.isCostAllowed = true
        locationCriteria.isBearingRequired = false
        locationCriteria.horizontalAccuracy = Criteria.ACCURACY_HIGH
        locationCriteria.verticalAccuracy = Criteria.ACCURACY_HIGH
        return locationCriteria
    }

    /**
     * A new repository is built from the application context for each fix that is stored.
     */
    private fun insertUserLocation(updatedLocation: UpdateLocation) {
        val userLocationRepository =
            UserLocationRepository(context.applicationContext)
        userLocationRepository.insertLocation(updatedLocation)
    }
}
