/*
 * Checks ride tracking: saving a booked trip starts RideService, whose fixes become the ride path,
 * and ending the trip queues a worker that stores one more fix tagged with the ended trip. The
 * second test sends geofence exits to GeofenceTransitionsIntentService and expects an out-of-zone
 * flag and notification only after a trip-start push has put the trip in progress. setUp points
 * the API at the backend, clears the repos, grants fine location and builds fresh repos, in that
 * order, so that the new repos use this backend.
 */
package com.weldevel.app

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.work.WorkManager
import com.weldevel.app.update_location.workers.LocationUpdateWorker
import com.google.android.gms.location.Geofence
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.api.ErrorHandler
import com.weldevel.app.api.model.BikeType
import com.weldevel.app.extras.AppController
import com.weldevel.app.root.TripRepo
import com.weldevel.app.service.GeofenceTransitionsIntentService
import com.weldevel.app.updateLocation.RideService
import com.weldevel.app.update_location.room.RidePathStore
import com.weldevel.app.update_location.room.UserLocationRepository
import com.weldevel.app.receivers.MyFirebaseMessagingService
import com.weldevel.backend.Backend
import android.app.IntentService
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RideTrackingTest {
    private val app = RuntimeEnvironment.getApplication() as AppController
    /**
     * Set in setUp from the repos that initRepos just built.
     */
    private lateinit var trips: TripRepo
    private val backend = Backend()

    @Before
    fun setUp() {
        System.setProperty(ApiConfig.SETTING, backend.url)
        resetRepos()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // An ErrorHandler that keeps all its defaults.
        AppController.initRepos(app, object : ErrorHandler {})
        trips = AppController.getTripRepo()
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiConfig.SETTING)
        backend.close()
        // Clears the remote config keys the zone test sets, so they do not reach other tests.
        FirebaseRemoteConfig.getInstance().values.clear()
    }

    private fun fix(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        // Stamped with the current time, so the fix counts as fresh.
        time = System.currentTimeMillis()
    }

    @Test
    fun aBookedTripIsTrackedAndEndsWithALocationFix() {
        trips.saveTrip(trip(77), BikeType.keyless)
        // Saving a trip starts RideService; nextStartedService takes that start off the shadow's
        // queue.
        assertEquals(RideService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        val service = Robolectric.buildService(RideService::class.java).create()
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix(12.97, 77.59))
        ShadowLooper.idleMainLooper()
        // The fix becomes a stored ride-path point under ride id "77".
        assertEquals(listOf("77"), RidePathStore(app).all().map { it.rideId })
        // The same point appears once in the in-memory ride path.
        assertEquals(LatLng(12.97, 77.59), app.commonRepo().ridePath.single())

        // Ending the trip clears the current trip and queues exactly one follow-up worker, which
        // single checks below.
        trips.onTripEnded()
        assertNull(trips.getCurrentTripData())
        val work = WorkManager.getInstance(app).getWorkInfosByTag(LocationUpdateWorker.getTAG()).get().single()
        // As WorkManager runs it:
        LocationUpdateWorker(app, WorkerRun.params(work)).doWork()
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix(12.98, 77.6))
        ShadowLooper.idleMainLooper()
        // The fix taken by the worker is stored with the booking id and the status trip_ended.
        val stored = UserLocationRepository(app).locations().first()
        assertEquals("77", stored.bookingId)
        assertEquals("trip_ended", stored.tripStatus)
        assertEquals("post_trip", Prefs.getString("client_trip_status", ""))

        // The service stopped with the trip leaves no helmet scan waiting.
        service.destroy()
        // A zero next task time means nothing is left scheduled on the main looper once the
        // service is destroyed.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun leavingTheZoneDuringATripIsFlaggedOnlyInTrip() {
        FirebaseRemoteConfig.getInstance().values["enable_ooc_fence_notif"] = "true"
        FirebaseRemoteConfig.getInstance().values["ooc_notif_title"] = "Out of zone"
        // A geofence event with the exit transition, as the location services deliver it.
        val exit = Intent().putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT)
        val notifications = app.getSystemService(NotificationManager::class.java)

        // As Android runs an IntentService: the start command goes to its worker thread.
        val leave = {
            val service = Robolectric.buildIntentService(GeofenceTransitionsIntentService::class.java, exit).create().startCommand(0, 1).get()
            shadowOf(IntentService::class.java.getDeclaredField("mServiceLooper").apply { isAccessible = true }.get(service) as Looper).idle()
        }

        // A trip that is only booked, not yet started.
        trips.saveTrip(trip(5).apply { tripStatus = TripRepo.TripStatus.BIKE_BOOKED }, BikeType.keyless)
        leave()
        ShadowLooper.idleMainLooper()
        // Leaving the zone while the trip is only booked sets no flag and posts no notification.
        assertNull(app.oocLiveData().value)
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())

        // A cust_start_trip push for booking 5 moves the trip into its started state.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().handleIntent(Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("name_id", "cust_start_trip").putExtra("modal", """{"booking_id": "5", "msg": "Your trip has started"}"""))
        leave()
        ShadowLooper.idleMainLooper()
        // The same exit now sets the flag and posts a notification titled from remote config.
        assertEquals(true, app.oocLiveData().value)
        assertTrue(shadowOf(notifications).allNotifications.any { shadowOf(it).contentTitle == "Out of zone" })
    }
}
