// Stand-in for Google Play services location (a service of the phone's Play services app, which is
// not here): it is fed from Android's LocationManager, the phone's own location providers. The
// fused client delivers each fix the GPS reports as a request asks (interval, displacement, number
// of updates); the settings check succeeds while a location provider is on and otherwise fails as
// Play services does, with a resolution that opens the location settings; a geofence event is read
// from the intent that delivers it.
package com.google.android.gms.location

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context.applicationContext)

    @JvmStatic
    fun getSettingsClient(context: Context) = SettingsClient(context.applicationContext)
}

open class LocationCallback {
    open fun onLocationResult(result: LocationResult?) {}
}

class LocationResult private constructor(val locations: List<Location>) {
    /**
     * Throws on an empty list, where Play services' getLastLocation gives null.
     */
    val lastLocation: Location get() = locations.last()

    companion object {
        @JvmStatic
        fun create(locations: List<Location>) = LocationResult(locations)
    }
}

class FusedLocationProviderClient internal constructor(private val context: Context) {
    private val manager get() = context.getSystemService(LocationManager::class.java)
    private val listeners = HashMap<LocationCallback, LocationListener>()

    fun requestLocationUpdates(request: LocationRequest?, callback: LocationCallback, looper: Looper?): Task<Void> {
        requireNotNull(request) { "request must not be null" }
        removeLocationUpdates(callback)
        var left = request.numUpdates
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                callback.onLocationResult(LocationResult.create(listOf(location)))
                if (--left == 0) removeLocationUpdates(callback)
            }
        }
        listeners[callback] = listener
        // Only the GPS provider is asked, with the request's interval and displacement. Priority
        // and fastest interval are ignored, where Play services fuses several sources.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, request.smallestDisplacement, listener,
            looper ?: Looper.getMainLooper())
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.let { manager.removeUpdates(it) }
        return Tasks.forResult(null)
    }
}

class LocationSettingsRequest private constructor() {
    class Builder {
        /**
         * The request is ignored. The check below only asks whether any non-passive provider is
         * on, whatever accuracy was requested.
         */
        fun addLocationRequest(request: LocationRequest) = this
        fun build() = LocationSettingsRequest()
    }
}

class LocationSettingsResponse

class SettingsClient internal constructor(private val context: Context) {
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        val manager = context.getSystemService(LocationManager::class.java)
        val result = TaskCompletionSource<LocationSettingsResponse>()
        if (manager.allProviders.any { it != LocationManager.PASSIVE_PROVIDER && manager.isProviderEnabled(it) }) {
            result.setResult(LocationSettingsResponse())
        } else {
            val settings = PendingIntent.getActivity(context, 0, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE)
            result.setException(ResolvableApiException(Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location is off", settings)))
        }
        return result.task
    }
}

object Geofence {
    const val GEOFENCE_TRANSITION_EXIT = 2
}

class GeofencingEvent private constructor(private val errorCode: Int, val geofenceTransition: Int) {
    fun hasError() = errorCode != -1

    companion object {
        @JvmStatic
        fun fromIntent(intent: Intent?) = GeofencingEvent(intent?.getIntExtra("gms_error_code", -1) ?: -1,
            intent?.getIntExtra("com.google.android.location.intent.extra.transition", -1) ?: -1)
    }
}
