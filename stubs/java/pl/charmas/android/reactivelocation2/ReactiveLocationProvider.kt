// Stand-in for ReactiveLocationProvider (android-reactive-location2, a wrapper of Play services
// location): the last known fix of the phone's location providers, and fixes as the phone reports
// them through the Play services location stand-in, ending after the request's number of updates.
package pl.charmas.android.reactivelocation2

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import io.reactivex.Observable

class ReactiveLocationProvider(private val context: Context) {
    fun getLastKnownLocation(): Observable<Location> = Observable.create { emitter ->
        val manager = context.getSystemService(LocationManager::class.java)
        // Takes the newest fix of the enabled platform providers, while the library asks the fused
        // provider for its last location.
        manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }?.let { emitter.onNext(it) }
        emitter.onComplete()
    }

    fun getUpdatedLocation(request: LocationRequest): Observable<Location> = Observable.create { emitter ->
        val client = LocationServices.getFusedLocationProviderClient(context)
        var left = request.numUpdates
        val callback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult?) {
                emitter.onNext(result!!.lastLocation)
                if (--left == 0) emitter.onComplete()
            }
        }
        client.requestLocationUpdates(request, callback, Looper.getMainLooper())
        emitter.setCancellable { client.removeLocationUpdates(callback) }
    }
}
