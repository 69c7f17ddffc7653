/*
 * Runs the home screen end to end against the local Backend with a simulated phone location. It
 * covers listing bikes, choosing a destination, getting an estimate, booking after the configured
 * wait, and the end-of-trip push that opens the rating screen. Other tests cover a refused
 * booking, the map cover and zone drawing, and choosing a destination on the map. They also check
 * the city id handed to a React screen, the location-off banner, and the user's place kept across
 * a restart. setUp resets the repos, signs in, fixes the phone's position, and adds two bikes and
 * one filled zone. homeWithEstimate is the shared path from launch to a shown estimate.
 */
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
import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.view.ViewGroup
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Callback
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.maps.android.PolyUtil
import com.weldevel.app.model.ConfirmationInfo
import com.weldevel.app.react.BaseReactActivity
import com.weldevel.app.react.BounceModule
import com.weldevel.app.selectLocation.SelectLocationInternal
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
    private val app = RuntimeEnvironment.getApplication()
    /**
     * As a getter, each use reads the shadow of the current location manager.
     */
    private val phone get() = shadowOf(app.getSystemService(LocationManager::class.java))

    @Before
    fun setUp() {
        resetRepos()
        System.setProperty(ApiConfig.SETTING, backend.url)
        Prefs.putString("PERMANT_TOKEN", backend.signIn("9876543210"))
        // The phone is 122 m from the first bike and 1.1 km from the second.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        phone.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 12.9349; longitude = 77.6250 })
        backend.bikes.add(mapOf("bike_id" to 11, "bike_lat" to 12.9360, "bike_lng" to 77.6250, "image_url" to "$backend/bike.png",
            "license_plate" to "KA01AB1234", "model" to "Scooter X", "bike_type" to "keyless"))
        // The second bike is 0.0099 degrees of latitude north of the phone, about 1100 m. It later
        // shows as 1.1 km and is stored as pickupDistance 1100.
        backend.bikes.add(mapOf("bike_id" to 12, "bike_lat" to 12.9448, "bike_lng" to 77.6250, "image_url" to "$backend/bike.png",
            "license_plate" to "KA01CD5678", "model" to "Scooter Y", "bike_type" to "keyless"))
        // The three points of one filled zone, which the map draws as its single polyline.
        backend.zones.add(mapOf("zoneId" to "z1", "zoneName" to "Central", "isLine" to false, "isFilled" to true,
            "polyline" to PolyUtil.encode(listOf(LatLng(12.93, 77.62), LatLng(12.95, 77.62), LatLng(12.95, 77.64)))))
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiConfig.SETTING)
        FirebaseRemoteConfig.getInstance().values.clear()
        backend.close()
    }

    /**
     * RecyclerView creates its rows only in a layout pass, which Robolectric does not run by
     * itself. The list is therefore measured and laid out before the row at position is clicked.
     */
    private fun RecyclerView.clickRow(position: Int) {
        measure(0, 0)
        layout(0, 0, 1000, 1000)
        getChildAt(position).performClick()
    }

    /** Opens home from the launcher, picks Indiranagar as destination and the bike in [row]; returns home. */
    private fun homeWithEstimate(row: Int): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val bikes = home.findViewById<RecyclerView>(R.id.home_bikes)
        waitUntil { bikes.adapter?.itemCount == 2 }
        home.findViewById<TextView>(R.id.home_destination).performClick()
        // Idling lets the picker fragment's transaction run, so it can be found by its tag.
        ShadowLooper.idleMainLooper()
        val picker = home.supportFragmentManager.findFragmentByTag("destination") as SelectLocation
        picker.requireView().findViewById<EditText>(R.id.address_text).setText("Indiranagar")
        val places = picker.requireView().findViewById<RecyclerView>(R.id.placesList)
        // Search results arrive asynchronously, so each poll lays the list out again before
        // reading its first row.
        waitUntil {
            places.measure(0, 0)
            places.layout(0, 0, 1000, 1000)
            (places.getChildAt(0) as TextView?)?.text?.startsWith("Indiranagar") == true
        }
        places.clickRow(0)
        waitUntil { home.findViewById<TextView>(R.id.home_destination).text == "Indiranagar Metro, Bengaluru" }
        bikes.clickRow(row)
        // With a destination set, picking a bike starts an estimate. Its progress stays visible
        // until the Book button appears and then hides.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.home_estimate_progress).visibility)
        waitUntil { home.findViewById<Button>(R.id.home_book).visibility == View.VISIBLE }
        assertEquals(View.GONE, home.findViewById<View>(R.id.home_estimate_progress).visibility)
        return home
    }

    @Test
    fun aBikeIsBookedFromTheHomeMapAfterTheBookersWait() {
        // The booker waits 3000 ms before showing the confirmation, and the test later idles
        // exactly that long.
        FirebaseRemoteConfig.getInstance().values["booking_wait_time"] = "3000"
        val home = homeWithEstimate(1)
        val map = (home.supportFragmentManager.findFragmentById(R.id.home_map_container) as BounceMapFragment).googleMap()!!
        // The markers are both bikes from setUp plus the user's own.
        assertEquals(listOf("Scooter X", "Scooter Y", "You"), map.markers.map { it.options.title })
        assertEquals("13 min walk", home.findViewById<TextView>(R.id.home_bike_walk).text)
        assertEquals("1.1 km", home.findViewById<TextView>(R.id.home_bike_distance).text)
        assertEquals("4.1 km", home.findViewById<TextView>(R.id.home_estimate_distance).text)
        // Tapping the estimate opens the fare details sheet, found below by its tag.
        home.findViewById<View>(R.id.parentLayout).performClick()
        ShadowLooper.idleMainLooper()
        val fare = home.supportFragmentManager.findFragmentByTag("FareDetailsFragment") as FareDetailFragment
        assertEquals("41", fare.requireView().findViewById<TextView>(R.id.fare_amount).text)
        fare.dismiss()

        home.findViewById<Button>(R.id.home_book).performClick()
        // The reply reaches the main thread on its own time; the booker's wait starts from there.
        waitUntil { Prefs.getString("lastConfirmationInfoExtra1", null) != null }
        val confirmation = home.findViewById<TextView>(R.id.home_booking_confirmation)
        assertEquals(View.GONE, confirmation.visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.home_booking_progress).visibility)

        // Only after the configured 3000 ms does the confirmation show and the booking become the
        // current trip.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS)
        val trip = AppController.getTripRepo().getCurrentTripData()!!
        assertEquals(backend.bookings.keys.single(), trip.bookingId)
        // The pickup window is 15 minutes in milliseconds, 900000.
        assertEquals(15 * 60 * 1000L, trip.pickupExpireDuration)
        assertEquals(View.VISIBLE, confirmation.visibility)
        assertTrue(confirmation.text.startsWith("Booked KA01CD5678. Access code: "))
        assertEquals(1100, Gson().fromJson(Prefs.getString("lastConfirmationInfoExtra1", null), ConfirmationInfo::class.java).pickupDistance)
        assertEquals(TripRepo.TripStatus.BIKE_BOOKED, trip.tripStatus)

        // A push shaped like the end-of-trip message is fed straight to the messaging service. The
        // rating screen then shows where the bike was booked as pickup and the chosen destination
        // as drop.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().handleIntent(
            Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("name_id", "cust_end_trip")
                .putExtra("modal", """{"booking_id": "${trip.bookingId}", "msg": "Thanks for riding"}""")
                .putExtra("launch-activity", """{"name": "cust_end_trip", "params": {"booking_id": ${trip.bookingId}, "bike_model": "Scooter X",
                    "trip_details": {"actual_trip_duration": "25 min"}, "trip_cost": [{"label": "Total", "value": 40.0}],
                    "rating_attributes": {"like_dislike_defs": []}}}"""))
        val rating = Robolectric.buildActivity(ReviewRating::class.java).setup().get()
        // These are the second bike's coordinates, 12.9448 and 77.6250; the longitude prints as
        // 77.625 when formatted as a double.
        assertEquals("12.9448, 77.625", rating.findViewById<TextView>(R.id.pickup_location).text)
        assertEquals("Indiranagar Metro, Bengaluru", rating.findViewById<TextView>(R.id.drop_location).text)
    }

    @Test
    fun aRefusedBookingGoesBackToTheEstimateWithTheError() {
        val home = homeWithEstimate(0)
        // The first bike is marked booked after its estimate, so the booking request is refused
        // and home returns to the estimate.
        backend.bikes[0] = backend.bikes[0] + ("booked" to true)
        home.findViewById<Button>(R.id.home_book).performClick()
        waitUntil { home.findViewById<View>(R.id.home_booking_error).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, home.findViewById<Button>(R.id.home_book).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.home_booking_confirmation).visibility)
        assertTrue(backend.bookings.isEmpty())
    }

    @Test
    fun theMapShowsOnceDrawnAndTheUsersPlaceAndCityAreHandedOn() {
        // Covered while created (the map state is observed from the start on), before the server can answer.
        val opened = Robolectric.buildActivity(HomeActivity::class.java).create()
        val home = opened.get()
        val cover = home.findViewById<View>(R.id.home_map_cover)
        assertEquals(View.VISIBLE, cover.visibility)
        // Finishing the lifecycle lets the map draw, after which the cover goes away.
        opened.start().postCreate(null).resume().visible()
        waitUntil { cover.visibility == View.GONE }
        val map = (home.supportFragmentManager.findFragmentById(R.id.home_map_container) as BounceMapFragment).googleMap()!!
        // This is the one zone added in setUp.
        assertEquals(1, map.polylines.size)
        assertEquals(View.GONE, home.findViewById<View>(R.id.home_location_off).visibility)
        waitUntil { AppController.getInstance(home).getPlaceRepo().getCurrentPlace() != null }

        home.findViewById<TextView>(R.id.home_destination).performClick()
        ShadowLooper.idleMainLooper()
        val picker = home.supportFragmentManager.findFragmentByTag("destination") as SelectLocation
        val places = picker.requireView().findViewById<RecyclerView>(R.id.placesList)
        waitUntil { (places.adapter?.itemCount ?: 0) > 0 }
        // The picker's last row opens choosing the destination on the map.
        places.clickRow(places.adapter!!.itemCount - 1)
        ShadowLooper.idleMainLooper()
        val onMap = home.supportFragmentManager.findFragmentByTag("destination_on_map") as SelectLocationInternal
        val rows = onMap.requireView().findViewById<RecyclerView>(R.id.placesList)
        waitUntil { rows.adapter != null }
        rows.clickRow(rows.adapter!!.itemCount - 1)
        // The set button is clicked only once the view model allows it.
        waitUntil { onMap.getSelectLocationInternalViewModel().canSetLocation.value == true }
        onMap.requireView().findViewById<Button>(R.id.setLocationButton).performClick()
        waitUntil { home.findViewById<TextView>(R.id.home_destination).text == "Koramangala 5th Block, Bengaluru" }
        assertEquals("Koramangala 5th Block, Bengaluru", home.findViewById<TextView>(R.id.home_destination).text)

        val react = Robolectric.buildActivity(BaseReactActivity::class.java,
            Intent(app, BaseReactActivity::class.java).putExtra("moduleName", "Wallet")).setup().get()
        val module = (react.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ReactRootView)
            .reactInstanceManager!!.module(BounceModule.NAME) as BounceModule
        var city: Any? = null
        // The city id is expected to be BLR for the phone's position set in setUp.
        module.getGeoId(Callback { city = it.single() })
        assertEquals("BLR", city)

        // With location switched off, a pause and resume is enough for home to show its
        // location-off banner.
        phone.setLocationEnabled(false)
        opened.pause().resume()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.home_location_off).visibility)
    }

    @Test
    fun theUsersPlaceIsKeptForSearchesAndTheNextStart() {
        // The phone is in Mumbai, away from the default place in Bengaluru.
        phone.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 19.119; longitude = 72.847 })
        // Andheri Metro at 19.1197, 72.8464 is within 0.0007 degrees of the phone in each
        // direction, so it ranks ahead of the other metro.
        backend.places.add(listOf("Andheri Metro", "Mumbai", "place-andheri", 19.1197, 72.8464))
        val first = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The test waits for the user marker, which appears once home has a place for the user.
        waitUntil { first.get().userMarker() != null }
        first.get().findViewById<TextView>(R.id.home_destination).performClick()
        ShadowLooper.idleMainLooper()
        val picker = first.get().supportFragmentManager.findFragmentByTag("destination") as SelectLocation
        picker.requireView().findViewById<EditText>(R.id.address_text).setText("Metro")
        val places = picker.requireView().findViewById<RecyclerView>(R.id.placesList)
        val rows = {
            places.measure(0, 0)
            places.layout(0, 0, 1000, 1000)
            (0 until places.childCount).map { (places.getChildAt(it) as? TextView)?.text.toString() }
        }
        // Both metros match; the one near the phone comes first.
        waitUntil { rows().any { it.startsWith("Andheri Metro") } }
        assertEquals("Andheri Metro, Mumbai", rows().first())

        // The app restarts with location off: home loads around the place kept by the first run.
        first.pause().stop().destroy()
        resetRepos()
        // With location denied, the only source for the position is the place kept by the first
        // run.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val next = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitUntil { next.userMarker() != null }
        // The marker sits exactly at the position simulated during the first run.
        assertEquals(LatLng(19.119, 72.847), next.userMarker())
    }

    /** Where home's map marks the user, once it has loaded. */
    private fun HomeActivity.userMarker() = (supportFragmentManager.findFragmentById(R.id.home_map_container) as BounceMapFragment)
        .googleMap()?.markers?.firstOrNull { it.options.title == "You" }?.options?.position
}
