/*
 * Checks, under Robolectric and against a local test backend, that the activity hosting React
 * screens boots every screen into one root app and that the native modules JavaScript calls give
 * the expected answers. Each test opens BaseReactActivity through open, reaches a module through
 * the root view's instance manager, and calls it with a callback through answer, which runs the
 * main looper until the callback fires. setUp clears cached repos and points ApiConfig.SETTING at
 * the backend before any activity starts, and tearDown undoes both. The location tests grant
 * fine-location permission and feed fixes through the shadow LocationManager.
 */
package com.weldevel.app

import android.content.Intent
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Callback
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.api.model.BikeType
import com.weldevel.app.extras.AppController
import com.facebook.react.bridge.ReadableMap
import com.weldevel.app.profile.ProfileKYCActivity
import com.weldevel.app.rating.RatingDialog
import com.weldevel.app.react.BaseReactActivity
import com.weldevel.app.react.BounceModule
import org.robolectric.Shadows.shadowOf
import com.weldevel.app.react.ResourceModule
import com.weldevel.app.react.ToastModule
import com.weldevel.app.react.TripModule
import androidx.work.WorkManager
import com.weldevel.app.update_location.workers.LocationUpdateWorker
import com.weldevel.backend.Backend
import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.weldevel.app.selectLocation.SelectLocationInternal
import android.widget.TextView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReactScreensTest {
    /**
     * A fresh server for each test instance; its url is what the screens must report as their base
     * URL, and tearDown closes it.
     */
    private val backend = Backend()
    /**
     * The cast throws unless Robolectric's application is AppController.
     */
    private val app = RuntimeEnvironment.getApplication() as AppController

    @Before
    fun setUp() {
        // Clears static repos so a trip saved by an earlier test cannot show up as the current
        // trip here.
        resetRepos()
        // Must be set before open, because the base URL the screen hands to JavaScript is compared
        // with backend.url.
        System.setProperty(ApiConfig.SETTING, backend.url)
        // The app token every header check below expects as "app-1".
        Prefs.putString("APP_TOKEN", "app-1")
    }

    @After
    fun tearDown() {
        // Cleared so that no later test class reaches a server that is already closed.
        System.clearProperty(ApiConfig.SETTING)
        backend.close()
    }

    private fun open(module: String): BaseReactActivity {
        // The requested screen travels only as the moduleName extra; startInRoot is always set
        // here.
        val intent = Intent(app, BaseReactActivity::class.java).putExtra("moduleName", module).putExtra("startInRoot", true)
        // setup() takes the activity through create, start and resume, so the React root view
        // exists when this returns.
        return Robolectric.buildActivity(BaseReactActivity::class.java, intent).setup().get()
    }

    /**
     * The first child of the content view is taken as the React root; the cast throws if the
     * activity set any other view.
     */
    private fun BaseReactActivity.root() = window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ReactRootView

    /** Calls a native method as JavaScript does and waits for its answer. */
    private fun answer(call: (Callback) -> Unit): Any? {
        // Stays null until the callback runs; the callback receives the whole argument array.
        var result: Array<out Any?>? = null
        call(Callback { result = it })
        // waitUntil gives up after five seconds, and then the !! below throws because the callback
        // never ran.
        waitUntil { result != null }
        // Only the first argument is returned, and null when the callback was called with none.
        return result!!.firstOrNull()
    }

    @Test
    fun aModuleStartsInTheRootAppWithTheHeadersAndUrls() {
        val root = open("Wallet").root()
        // Every screen runs in the root app "App"; the requested screen name reaches it only
        // through its properties.
        assertEquals("App", root.moduleName)
        val props = root.appProperties!!
        assertEquals("Wallet", props.getString("moduleName"))
        assertEquals("app-1", props.getBundle("headers")!!.getString("AppToken"))
        assertEquals(backend.url, props.getString("baseUrl"))
    }

    @Test
    fun theAppModuleGivesHeadersAndUrlsOpensKycAndAsksForARatingOnce() {
        // The key is spelled as the app reads it; its value comes back as the "token" header.
        Prefs.putString("PERMANT_TOKEN", "user-token")
        val screen = open("Wallet")
        val module = screen.root().reactInstanceManager!!.module(BounceModule.NAME) as BounceModule
        val headers = answer { module.getAuthHeaders(it) } as ReadableMap
        assertEquals("app-1", headers.getString("AppToken"))
        assertEquals("user-token", headers.getString("token"))
        assertEquals(backend.url, answer { module.getBaseUrl(it) })

        module.openKycScreen()
        // nextStartedActivity takes the started intent off the shadow's queue, so each intent is
        // checked only once.
        val kyc = shadowOf(screen).nextStartedActivity
        assertEquals(ProfileKYCActivity::class.java.name, kyc.component!!.className)
        assertEquals("sidebar_profile", kyc.getStringExtra("profile_boolean"))

        // Counts how often the rating callback runs.
        var rated = 0
        module.showAppRating(Callback { rated++ })
        // After idling, the rating dialog is shown but the callback has not run yet.
        ShadowLooper.idleMainLooper()
        assertEquals(0, rated)
        (screen.supportFragmentManager.fragments.single { it is RatingDialog } as RatingDialog).dismiss()
        // Dismissing the dialog is what fires the callback, so the count moves to 1.
        ShadowLooper.idleMainLooper()
        assertEquals(1, rated)
        // A second request calls back at once, with no looper idle in between, because the dialog
        // is offered only once.
        module.showAppRating(Callback { rated++ })
        assertEquals(2, rated)
    }

    @Test
    fun theTripModuleGivesTheTripAndCancelsIt() {
        val screen = open("TripScreen")
        val manager = screen.root().reactInstanceManager!!
        val trips = AppController.getTripRepo()
        // Saves booking 77 as the current trip and seeds the server with it, so the cancel below
        // finds a booking to change.
        trips.saveTrip(trip(77), BikeType.keyless)
        backend.bookings[77] = "booked"
        val module = manager.module(TripModule.NAME) as TripModule

        assertTrue((answer { module.getCurrentTripData(it) } as String).contains("\"booking_id\":77"))
        // A successful cancel answers true, stores "cancelled: " plus the reason on the server and
        // clears the current trip.
        assertEquals(true, answer { module.cancelBooking("changed plans", it) })
        assertEquals("cancelled: changed plans", backend.bookings[77])
        assertNull(trips.getCurrentTripData())
        // With no current trip left, cancel answers false.
        assertEquals(false, answer { module.cancelBooking(null, it) })

        trips.saveTrip(trip(78), BikeType.keyless)
        // Trip 78 exists locally but the server has no booking 78, and the module then answers
        // false.
        assertEquals(false, answer { module.cancelBooking(null, it) })
        // Counts the follow-up location work queued under the worker's tag; comparing before and
        // after ignores work that earlier steps left.
        val followUps = { WorkManager.getInstance(app).getWorkInfosByTag(LocationUpdateWorker.getTAG()).get().size }
        val before = followUps()
        // Ending trip 78 clears the local trip and queues exactly one more follow-up.
        module.onEndTrip("78", false)
        assertNull(trips.getCurrentTripData())
        assertEquals(before + 1, followUps())

        (manager.module(ToastModule.NAME) as ToastModule).showToast("Saved", 1)
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        // answer returns Any?, so toString and trim turn the loaded resource into text that can be
        // compared with "[]".
        assertEquals("[]", answer { (manager.module(ResourceModule.NAME) as ResourceModule).getJsonResource("google_map_style_json", it) }.toString().trim())
    }

    @Test
    fun theCurrentLocationAndThePinPickerStartFromThePhone() {
        // Seeds the backend with Church Street at 12.975, 77.602, which the location answer and
        // the pin picker name.
        backend.places.add(listOf("Church Street", "Bengaluru", "place-church", 12.975, 77.602))
        // With the permission granted the module asks for a fix, not for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val phone = shadowOf(app.getSystemService(LocationManager::class.java))
        val churchStreet = Location(LocationManager.GPS_PROVIDER).apply { latitude = 12.975; longitude = 77.602 }
        val screen = open("Wallet")
        val module = screen.root().reactInstanceManager!!.module(BounceModule.NAME) as BounceModule

        var current: Array<out Any?>? = null
        module.getCurrentLocation(Callback { current = it })
        // Idling first lets the location request register before the fix below is simulated.
        ShadowLooper.idleMainLooper()
        phone.simulateLocation(churchStreet)
        waitUntil { current != null }
        // The callback gets exactly one argument, a map of the place with its coordinates and
        // name.
        val place = current!!.single() as ReadableMap
        assertEquals(77.602, place.getDouble("lng"), 0.0)
        assertEquals("Church Street", place.getString("firstName"))

        // With location switched off, the module opens the location settings for a result instead
        // of waiting for a fix.
        phone.setLocationEnabled(false)
        current = null
        module.getCurrentLocation(Callback { current = it })
        waitUntil { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val settings = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        // Cancelling the settings screen makes the module call back with a single null.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(null), current!!.toList())

        phone.setLocationEnabled(true)
        // Location is back on, and the picker's map is opened before the fix arrives.
        val picker = pinPickerOnMap(screen, module)
        phone.simulateLocation(churchStreet)
        var target: LatLng? = null
        // The camera moves some time after the fix, so the map is asked again on every pass until
        // it sits on the pin.
        waitUntil {
            picker.requireView().findViewById<MapView>(R.id.mapView).getMapAsync { target = it.cameraPosition.target }
            target == LatLng(12.975, 77.602)
        }
        assertEquals(LatLng(12.975, 77.602), target)
    }

    /** Opens the pin picker from a React screen and turns to its map, which starts at the phone's place. */
    private fun pinPickerOnMap(screen: BaseReactActivity, module: BounceModule): SelectLocationInternal {
        // Asking for a location with a no-op callback opens the pin picker fragment on the screen.
        module.setLocation(Callback { })
        ShadowLooper.idleMainLooper()
        // single throws unless exactly one picker fragment is attached.
        val picker = screen.supportFragmentManager.fragments.single { it is SelectLocationInternal } as SelectLocationInternal
        val rows = picker.requireView().findViewById<RecyclerView>(R.id.placesList)
        // The places list gets its adapter later, once the screen's data has loaded.
        waitUntil { rows.adapter != null }
        rows.measure(0, 0)
        // Without measure and layout the RecyclerView has no child views to click; 2000 px of
        // height fits every row.
        rows.layout(0, 0, 1000, 2000)
        // The last row is the entry that turns the picker to its map.
        rows.getChildAt(rows.adapter!!.itemCount - 1).performClick()
        ShadowLooper.idleMainLooper()
        return picker
    }

    @Test
    fun withNoFreshFixThePinPickerOpensAtTheLastFixAfterTheWait() {
        backend.places.add(listOf("Church Street", "Bengaluru", "place-church", 12.975, 77.602))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The fix is simulated before the screen opens, so only a last known fix exists and no
        // fresh one follows.
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 12.975; longitude = 77.602 })
        val clock = TestScheduler()
        // Rx computation timers run on this virtual clock, so the wait for a fresh fix ends only
        // when the clock is advanced.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val screen = open("Wallet")
            val picker = pinPickerOnMap(screen, screen.root().reactInstanceManager!!.module(BounceModule.NAME) as BounceModule)
            // The wait for a fresh fix ends, with none, on the clock's own thread.
            thread { clock.advanceTimeBy(10, TimeUnit.SECONDS) }.join()
            val address = picker.requireView().findViewById<TextView>(R.id.address_text_text_view)
            // The address shown comes from the backend place at the last fix, city included.
            waitUntil { address.text == "Church Street, Bengaluru" }
            assertEquals("Church Street, Bengaluru", address.text)
        } finally {
            // Puts back the real schedulers even when an assertion fails, so later tests do not
            // run on the virtual clock.
            RxJavaPlugins.reset()
        }
    }
}
