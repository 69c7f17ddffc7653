package com.weldevel.app

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.MapView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.bounceMap.BounceMapFragment
import com.weldevel.app.extras.AppController
import com.weldevel.app.home.HomeActivity
import com.weldevel.app.selectLocation.SelectLocation
import com.weldevel.backend.Backend
import com.weldevel.feedback_new.fare.FareDetailFragment
import android.content.Intent
import com.weldevel.app.activities.ReviewRating
import com.weldevel.app.receivers.MyFirebaseMessagingService
import com.weldevel.app.root.TripRepo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeBookingTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        resetRepos()
        System.setProperty(ApiConfig.SETTING, backend.url)
        Prefs.putString("PERMANT_TOKEN", backend.signIn("9876543210"))
        backend.bikes.add(mapOf("bike_id" to 11, "bike_lat" to 12.9360, "bike_lng" to 77.6250, "image_url" to "$backend/bike.png",
            "license_plate" to "KA01AB1234", "model" to "Scooter X", "bike_type" to "keyless", "distance" to "120 m", "time" to "2 min"))
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiConfig.SETTING)
        FirebaseRemoteConfig.getInstance().values.clear()
        backend.close()
    }

    private fun RecyclerView.clickRow(position: Int) {
        measure(0, 0)
        layout(0, 0, 1000, 1000)
        getChildAt(position).performClick()
    }

    /** Opens home from the launcher, picks Indiranagar as destination and the first bike; returns home. */
    private fun homeWithEstimate(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val bikes = home.findViewById<RecyclerView>(R.id.home_bikes)
        waitUntil { bikes.adapter?.itemCount == 1 }
        home.findViewById<TextView>(R.id.home_destination).performClick()
        ShadowLooper.idleMainLooper()
        val picker = home.supportFragmentManager.findFragmentByTag("destination") as SelectLocation
        picker.requireView().findViewById<EditText>(app.weldevel.com.mapview.R.id.address_text).setText("Indiranagar")
        val places = picker.requireView().findViewById<RecyclerView>(app.weldevel.com.mapview.R.id.placesList)
        waitUntil {
            places.measure(0, 0)
            places.layout(0, 0, 1000, 1000)
            (places.getChildAt(0) as TextView?)?.text?.startsWith("Indiranagar") == true
        }
        places.clickRow(0)
        waitUntil { home.findViewById<TextView>(R.id.home_destination).text == "Indiranagar Metro, Bengaluru" }
        bikes.clickRow(0)
        waitUntil { home.findViewById<Button>(R.id.home_book).visibility == View.VISIBLE }
        return home
    }

    @Test
    fun aBikeIsBookedFromTheHomeMapAfterTheBookersWait() {
        FirebaseRemoteConfig.getInstance().values["booking_wait_time"] = "3000"
        val home = homeWithEstimate()
        val map = (home.supportFragmentManager.findFragmentById(R.id.home_map_container) as BounceMapFragment).googleMap()!!
        assertEquals(listOf("Scooter X", "You"), map.markers.map { it.options.title })
        assertEquals("2 min walk", home.findViewById<TextView>(R.id.home_bike_walk).text)
        assertEquals("5.0 km", home.findViewById<TextView>(R.id.home_estimate_distance).text)
        home.findViewById<View>(app.weldevel.com.mapview.R.id.parentLayout).performClick()
        ShadowLooper.idleMainLooper()
        val fare = home.supportFragmentManager.findFragmentByTag("FareDetailsFragment") as FareDetailFragment
        assertEquals("50", fare.requireView().findViewById<TextView>(R.id.fare_amount).text)
        fare.dismiss()

        home.findViewById<Button>(R.id.home_book).performClick()
        waitUntil { backend.bookings.isNotEmpty() }
        ShadowLooper.idleMainLooper()
        val confirmation = home.findViewById<TextView>(R.id.home_booking_confirmation)
        assertEquals(View.GONE, confirmation.visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.home_booking_progress).visibility)

        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS)
        val trip = AppController.getTripRepo().getCurrentTripData()!!
        assertEquals(backend.bookings.keys.single(), trip.bookingId)
        assertEquals(15 * 60 * 1000L, trip.pickupExpireDuration)
        assertEquals(View.VISIBLE, confirmation.visibility)
        assertTrue(confirmation.text.startsWith("Booked KA01AB1234. Access code: "))
        assertEquals(TripRepo.TripStatus.BIKE_BOOKED, trip.tripStatus)

        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().handleIntent(
            Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("name_id", "cust_end_trip")
                .putExtra("modal", """{"booking_id": "${trip.bookingId}", "msg": "Thanks for riding"}""")
                .putExtra("launch-activity", """{"name": "cust_end_trip", "params": {"booking_id": ${trip.bookingId}, "bike_model": "Scooter X",
                    "trip_details": {"actual_trip_duration": "25 min"}, "trip_cost": [{"label": "Total", "value": 40.0}],
                    "rating_attributes": {"like_dislike_defs": []}}}"""))
        val rating = Robolectric.buildActivity(ReviewRating::class.java).setup().get()
        assertEquals("12.936, 77.625", rating.findViewById<TextView>(R.id.pickup_location).text)
        assertEquals("Indiranagar Metro, Bengaluru", rating.findViewById<TextView>(R.id.drop_location).text)
    }

    @Test
    fun aRefusedBookingGoesBackToTheEstimateWithTheError() {
        val home = homeWithEstimate()
        backend.bikes[0] = backend.bikes[0] + ("booked" to true)
        home.findViewById<Button>(R.id.home_book).performClick()
        waitUntil { home.findViewById<View>(R.id.home_booking_error).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, home.findViewById<Button>(R.id.home_book).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.home_booking_confirmation).visibility)
        assertTrue(backend.bookings.isEmpty())
    }
}
