/*
 * Background service that records location fixes for rides and starts a helmet Bluetooth scan on a
 * repeating timer. On creation it builds a location callback and a high-accuracy request from the
 * remote-config interval and displacement, then subscribes. Each fix goes to the common repository
 * and, while a ride is active, also to RidePathStore as a RidePathItem. A main-thread Handler
 * reschedules the helmet scan in a loop. On destruction it unsubscribes, deletes all stored path
 * items, leaves the foreground and stops itself, then cancels pending scans.
 */
package com.weldevel.app.updateLocation

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.weldevel.app.App
import com.weldevel.app.beaconscan.scanner.BeaconScanner
import com.weldevel.app.beaconscan.repo.ScanRepository
import com.weldevel.app.bluetooth.BtHelmetViewModel
import com.weldevel.app.update_location.model.RidePathItem
import com.weldevel.app.update_location.room.RidePathStore

class RideService : Service() {

    /**
     * Assigned in setLocationCallback; requestLocationUpdates and removeLocationUpdate both read
     * it.
     */
    private lateinit var locationCallback: LocationCallback
    private lateinit var mFusedLocationClient: FusedLocationProviderClient
    /**
     * Stays null when fine-location permission is not granted at the time createLocationRequest
     * runs.
     */
    private var highAccuracyRequest: LocationRequest? = null
    /**
     * Read once when the service object is constructed, so later remote-config changes apply only
     * to new service instances.
     */
    private val intervalForLocationUpdate = FirebaseRemoteConfig.getInstance().getLong("ride_path_interval")
    private val displacementForLocationUpdate = FirebaseRemoteConfig.getInstance().getDouble("ride_path_displacement")

    /**
     * Lazy, so the view model, scanner and repositories are only built when the first scheduled
     * scan runs.
     */
    private val btHelmetViewModel by lazy { BtHelmetViewModel(application, BeaconScanner(application), ScanRepository(application), App.get(applicationContext).commonRepo()) }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Must run first because it initializes the lateinit client and callback that the next
        // calls and onDestroy depend on.
        setLocationCallback()
        createLocationRequest(intervalForLocationUpdate, displacementForLocationUpdate)
        requestLocationUpdates()

        val CHANNEL_ID = "ride_service"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registers channel "ride_service" at high importance; versions before O have no
            // channels, so the block is skipped there.
            val serviceChannel: NotificationChannel = NotificationChannel(CHANNEL_ID, "OTP Channel", NotificationManager.IMPORTANCE_HIGH)
            val manager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(serviceChannel)
        }

        startHelmetScan()


    }

    /**
     * Created with the service on the main thread, so it posts onto the main looper.
     */
    private val helmetScanHandler = Handler()

    private fun startHelmetScan() {
        // Handler() binds to the creating thread's looper, here the main one. Each run posts the
        // next, so a scan happens every 7,200,000 ms (2 × 60 × 60 × 1000) until the service is
        // destroyed.
        helmetScanHandler.postDelayed({
            runHelmetScan()
            // schedule the next scan
            startHelmetScan()
        }, (2 * 60 * 60 * 1000).toLong())
    }

    private fun runHelmetScan() {
        btHelmetViewModel.startScan(true)
    }

    private fun setLocationCallback() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                super.onLocationResult(locationResult)
                // Every fix is stored in the common repository, whether or not a ride is active.
                locationResult?.lastLocation?.let {
                    val currentLocation = LatLng(locationResult.lastLocation.latitude, locationResult.lastLocation.longitude)
                    App.get(this@RideService.applicationContext).commonRepo().insertRidePathItem(currentLocation)
                }
                // Looked up on each fix; a null id means no active ride, so nothing is written to
                // RidePathStore.
                val availableRideId = App.get(this@RideService.applicationContext).rideRepo().getActiveRideId()
                availableRideId?.let {
                    // The ride id is stored as a string, and the fix's own time is used as the
                    // timestamp rather than the time of insertion.
                    val item = RidePathItem(rideId = it.toString(),
                            latitude = locationResult!!.lastLocation.latitude,
                            longitude = locationResult.lastLocation.longitude,
                            timestamp = locationResult.lastLocation.time
                    )
                    insertRidePathItem(item)
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("UpdateLocationService", "on start command")
        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY
    }


    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates() {
        Log.d("UpdateLocationService", "starting location update ")
        try {
            // Called from onCreate, so Looper.myLooper() is the main looper and callbacks arrive
            // on it. Any exception from subscribing is swallowed, and the service keeps running
            // without updates.
            mFusedLocationClient.requestLocationUpdates(
                    highAccuracyRequest,
                    locationCallback,
                    Looper.myLooper())
        } catch (exception: Exception) {
        }
    }

    private fun createLocationRequest(minimumTimeIntervalForLocUpdate: Long, displacementForLocationUpdate: Double) {
        Log.d("UpdateLocationService", "location request created with interval $minimumTimeIntervalForLocUpdate")
        Log.d("UpdateLocationService", "smallest displacement is $displacementForLocationUpdate")
        if (ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            val mHighAccuracyRequest = LocationRequest.create()
            mHighAccuracyRequest.interval = minimumTimeIntervalForLocUpdate
            // The fastest interval equals the normal interval, so updates never come faster than
            // the configured value.
            mHighAccuracyRequest.fastestInterval = minimumTimeIntervalForLocUpdate
            mHighAccuracyRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            // The displacement is in meters; a fix is delivered only after moving at least this
            // far.
            mHighAccuracyRequest.smallestDisplacement = displacementForLocationUpdate.toFloat()
            highAccuracyRequest = mHighAccuracyRequest
        }
    }

    override fun onDestroy() {
        // This runs the whole teardown chain: unsubscribe, clear stored paths, stop foreground,
        // then stopSelf.
        removeForegroundNotification()
        // Cancels the pending self-rescheduling scan so that no helmet scan runs after
        // destruction.
        helmetScanHandler.removeCallbacksAndMessages(null)
        Log.d("UpdateLocationService", "Stopping Location Service: OnDestroy")
        super.onDestroy()
    }

    private fun removeLocationUpdate() {
        mFusedLocationClient.removeLocationUpdates(locationCallback)
        stopForegroundService()
    }


    private fun removeForegroundNotification() {
        Log.d("UpdateLocationService", "Removing location service foreground notification")
        removeLocationUpdate()
    }

    private fun insertRidePathItem(ridePathItem: RidePathItem) {
        RidePathStore(applicationContext).insert(ridePathItem)
    }


    private fun stopForegroundService() {
        // Deletes the path items of every ride, not only the active one.
        RidePathStore(applicationContext).deleteAll()
        stopForeground(true)
        stopSelf()
    }

}
