/*
 * Feeds Firebase data messages into the app's messaging service and checks what follows. That
 * includes posted notifications and their tap targets, rows written through Dao, preferences, and
 * local and app broadcasts. It also covers a started ride service, and the acknowledgements and
 * tokens sent to a local backend. setUp signs in, then resets and recreates the app's repositories
 * before the service is first used.
 */
package com.weldevel.app

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.clevertap.android.sdk.CleverTapAPI
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.carnot.CarnotRideService
import com.weldevel.app.extras.AppController
import com.weldevel.app.home.HomeActivity
import com.weldevel.app.models.Dao
import com.weldevel.app.receivers.MyFirebaseMessagingService
import com.weldevel.backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PushMessagingTest {
    private val backend = Backend()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * lazy delays creating the service until first use, after setUp has pointed the app at the
     * backend. A plain initializer would run before setUp.
     */
    private val service by lazy { Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get() }

    @Before
    fun setUp() {
        System.setProperty(ApiConfig.SETTING, backend.url)
        Prefs.putString("PERMANT_TOKEN", backend.signIn("9876543210"))
        resetRepos()
        AppController.getInstance(app).checkAndCreateRepos() // as the home screen does on start
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiConfig.SETTING)
        backend.close()
    }

    /** Delivers a data message as Firebase hands it to the app's messaging service. */
    private fun push(vararg data: Pair<String, String>) =
        service.handleIntent(Intent("com.google.android.c2dm.intent.RECEIVE").apply { data.forEach { putExtra(it.first, it.second) } })

    /**
     * Only the latest notification is read, so each check follows directly after the push it
     * belongs to.
     */
    private fun shown() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()

    @Test
    fun tripPushesAreShownStoredAcknowledgedAndCloseTheRideServices() {
        val tripEvents = mutableListOf<String?>()
        // Trip events arrive as local broadcasts on the one action "tripstarted" and are told
        // apart by their notify extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { tripEvents.add(intent.getStringExtra("notify")) }
        }, IntentFilter("tripstarted"))

        push("name_id" to "cust_start_trip", "modal" to """{"booking_id": "77", "msg": "Your trip has started"}""")
        val started = shown()
        assertEquals("Your trip has started", shadowOf(started).contentText)
        assertEquals(HomeActivity::class.java.name, shadowOf(started.contentIntent).savedIntent.component!!.className)
        // The booking id from the modal JSON is kept in preferences.
        assertEquals("77", Prefs.getString("client_logging_booking_id", null))

        push("name_id" to "cust_end_trip", "modal" to """{"booking_id": "77", "msg": "Thanks for riding"}""",
            "launch-activity" to """{"name": "cust_end_trip"}""")
        assertEquals("Thanks for riding", shadowOf(shown()).contentText)
        // The launch-activity JSON is stored exactly as it arrived.
        assertEquals("""{"name": "cust_end_trip"}""", Dao.getInstance().readEndTrip())
        // The stored text for the end push is "Your trip has ended", not the "Thanks for riding"
        // shown in the notification.
        assertEquals(listOf("Your trip has ended", "Your trip has started"), // newest first
            Dao.getInstance().readNotificationData().map { it.notify_msg })
        // LocalBroadcastManager delivers through the main looper, so receivers see the events only
        // after it is idled.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("tripstart", "tripended"), tripEvents)
        assertEquals(CarnotRideService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // Acknowledgements are sent in the background, one per trip push, each carrying its
        // name_id and the booking id 77.
        waitUntil { backend.pushAcks.size >= 2 }
        assertEquals(setOf("cust_start_trip", "cust_end_trip"), backend.pushAcks.map { it["name_id"] }.toSet())
        assertTrue(backend.pushAcks.all { it["booking_id"] == "77" })

        push("name_id" to "cancel_trip", "modal" to """{"booking_id": "77", "msg": "Your booking was cancelled"}""")
        ShadowLooper.idleMainLooper()
        assertEquals("tripautocancel", tripEvents.last())
    }

    @Test
    fun verificationAndCleverTapPushesAreShownAndOthersAreNot() {
        // With an empty booking id, the text comes from the JSON string nested in
        // launch-activity's params.
        push("name_id" to "user_verification_success", "modal" to """{"booking_id": ""}""",
            "launch-activity" to """{"params": "{\"msg\": \"Your documents are verified\"}"}""")
        assertEquals("Your documents are verified", shadowOf(shown()).contentText)
        assertTrue(Prefs.getBoolean("profile_status_changed", false))
        assertEquals("com.weldevel.app.utils.incentive_received", shadowOf(app).broadcastIntents.first().action)
        push("name_id" to "user_verification_failure", "launch-activity" to """{"params": "{\"msg\": \"Please upload your licence again\"}"}""")
        assertEquals("Please upload your licence again", shadowOf(shown()).contentText)

        // Pushes with wzrk_pn are CleverTap's. One with a wzrk_dl link is shown with that link as
        // the tap intent's data, and one without a link is handed to CleverTapAPI.
        push("wzrk_pn" to "true", "wzrk_dl" to "weldevel://wallet", "nt" to "Wallet", "nm" to "Cashback added")
        val deepLink = shown()
        assertEquals("Cashback added", shadowOf(deepLink).contentText)
        assertEquals("weldevel://wallet", shadowOf(deepLink.contentIntent).savedIntent.data.toString())

        push("wzrk_pn" to "true", "nm" to "Weekend offer")
        assertEquals("Weekend offer", CleverTapAPI.shownNotifications.last().getString("nm"))

        val before = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size
        // A trip push without a modal posts no notification.
        push("name_id" to "cust_start_trip")
        assertEquals(before, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
    }

    @Test
    fun aNewTokenIsSentToTheServer() {
        service.onNewToken("fcm-token-1")
        // The token is sent in the background, and exactly one registration must reach the
        // backend.
        waitUntil { backend.fcmTokens.isNotEmpty() }
        assertEquals(1, backend.fcmTokens.size)
    }
}
