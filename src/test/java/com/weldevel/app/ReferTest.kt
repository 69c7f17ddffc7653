/*
 * Checks that the refer screen shows the referral code the test backend issues to the signed-in
 * user and shares it through an installed app. installShareApp registers fake handlers for
 * plain-text sends with the shadow package manager; of the two installed, only one is offered as a
 * row. Clicking that row must start a send aimed at that app's package, with the code in its text.
 */
package com.weldevel.app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.v2.refer.view.ReferActivityNew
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

@RunWith(RobolectricTestRunner::class)
class ReferTest {
    private val backend = Backend()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Set before the activity starts, so the code is fetched from this backend.
        System.setProperty(ApiConfig.SETTING, backend.url)
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiConfig.SETTING)
        backend.close()
    }

    /** An installed app that takes shared text, as the share sheet finds it. */
    private fun installShareApp(label: String) {
        // The label doubles as the package and activity name, so "WhatsApp" becomes
        // com.example.WhatsApp.
        val info = ResolveInfo().apply {
            nonLocalizedLabel = label
            activityInfo = ActivityInfo().apply {
                packageName = "com.example.$label"
                name = "com.example.$label.Share"
                applicationInfo = ApplicationInfo().apply { packageName = "com.example.$label" }
            }
        }
        // Only an ACTION_SEND intent typed text/plain resolves to this app.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), info)
    }

    @Test
    fun theReferralCodeFromTheServerIsShownAndShared() {
        // signIn returns the token that the app reads under this key for its requests.
        Prefs.putString("PERMANT_TOKEN", backend.signIn("9876543210"))
        installShareApp("WhatsApp")
        installShareApp("Calendar")
        val activity = Robolectric.buildActivity(ReferActivityNew::class.java).setup().get()
        val code = activity.findViewById<TextView>(R.id.refer_code_text)
        // The code arrives from the server asynchronously; the text view stays empty until then.
        waitUntil { code.text.isNotEmpty() }
        // The backend holds exactly one code, the one issued to this user.
        assertEquals(backend.referralCodes.values.single(), code.text.toString())

        val list = activity.findViewById<RecyclerView>(R.id.refer_list)
        // Two apps take shared text, but only one row is offered.
        assertEquals(1, list.adapter!!.itemCount)
        list.measure(0, 0)
        // Gives the list a size so that it creates the row view clicked below.
        list.layout(0, 0, 1000, 1000)
        list.getChildAt(0).performClick()
        val shared = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertEquals("com.example.WhatsApp", shared.component!!.packageName)
        // The shared message must contain the code shown on screen.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains(code.text))
    }
}
