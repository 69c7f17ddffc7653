/*
 * Checks that two Flutter-hosting activities answer method calls from their Dart side, each on its
 * own channel. The trip history screen hands over its route, the user's token and the API base,
 * and opens an email intent for contact requests. The sample screen answers on a separate channel
 * and runs its own entrypoint. Calls with unknown method names come back as not implemented.
 * tearDown clears the API setting and remote config so later tests start from defaults.
 */
package com.weldevel.app

import android.content.Intent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.activities.SampleFlutterActivity
import com.weldevel.app.bookingHistory.history.TripHistoryFlutterScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlutterScreensTest {
    @After
    fun tearDown() {
        System.clearProperty(ApiConfig.SETTING)
        FirebaseRemoteConfig.getInstance().values.clear()
    }

    @Test
    fun tripHistoryAnswersTheFlutterModulesCalls() {
        // Only the string matters here: it must come back unchanged as BASE_URL in the user
        // settings.
        System.setProperty(ApiConfig.SETTING, "http://127.0.0.1:9")
        Prefs.putString("PERMANT_TOKEN", "user-token")
        FirebaseRemoteConfig.getInstance().values["contact_us_email"] = "care@rides.example"
        val screen = Robolectric.buildActivity(TripHistoryFlutterScreen::class.java).setup().get()
        val channel = "weldevel.bounce/flutter"

        assertEquals("trip-history", screen.flutterView.invoke(channel, "getRoute").value)
        val settings = screen.flutterView.invoke(channel, "getUserSettings").value as Map<*, *>
        // The same stored token is expected under both key spellings.
        assertEquals("user-token", settings["TOKEN"])
        assertEquals("user-token", settings["token"])
        assertEquals("http://127.0.0.1:9", settings["BASE_URL"])

        // The booking id 42 sent with the call must appear in the email subject. The recipient
        // comes from the contact_us_email remote config value set above.
        assertEquals(true, screen.flutterView.invoke(channel, "contactUsButton", hashMapOf("bookingId" to 42)).value)
        val mail = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:care@rides.example", mail.dataString)
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("42"))

        assertFalse(screen.flutterView.invoke(channel, "noSuchCall").implemented)
    }

    @Test
    fun theSampleScreenAnswersOnItsOwnChannel() {
        val screen = Robolectric.buildActivity(SampleFlutterActivity::class.java).setup().get()
        val messenger = screen.flutterEngine!!.dartExecutor
        assertEquals("thirdMain", screen.flutterEngine!!.entrypoint)
        assertEquals("WORKINGGG", messenger.invoke("flutter/experimental", "getBatteryLevel").value)
        assertFalse(messenger.invoke("flutter/experimental", "other").implemented)
    }
}
