/*
 * Checks what the Application does at start and on a later process start. Each test uses the
 * Application that Robolectric created from the manifest. Its start already stored a ride session
 * id under lastSessionId in Prefs and scheduled job 111. restart() builds a second AppController
 * over the same base context, so it reads the same Prefs and JobScheduler as the first. Tests
 * first change that shared state (session age, pending jobs, Bluetooth support) and then call
 * restart() to see how a fresh start reacts.
 */
package com.weldevel.app

import android.app.job.JobScheduler
import android.content.Context
import android.content.ContextWrapper
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.extras.AppController
import com.weldevel.app.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBluetoothAdapter

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication() as AppController

    /** Starts the app once more in this process, as Android does after the process ended. */
    private fun restart(): AppController {
        // Reflection is needed because attachBaseContext is protected; a ContextWrapper forwards
        // everything to its base, so without one onCreate could not reach Prefs or system
        // services, and passing app's base makes both instances share them.
        val next = AppController()
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            .apply { isAccessible = true }.invoke(next, app.baseContext)
        next.onCreate()
        return next
    }

    @Test
    fun appStartsAndTheLauncherOpensHome() {
        val id = app.currentRideSessionId()
        assertEquals(id, Prefs.getString("lastSessionId", null))
        // Job 111 is the one the last test expects to be absent when Bluetooth is unsupported.
        assertNotNull(app.getSystemService(JobScheduler::class.java).getPendingJob(111))

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(HomeActivity::class.java.name, launch.component!!.className)
        // use closes the controller once the title is checked, taking the activity down before the
        // restart.
        Robolectric.buildActivity(HomeActivity::class.java, launch).setup().use {
            val title = it.get().findViewById<TextView>(R.id.home_title)
            assertEquals(app.getString(R.string.home_title), title.text.toString())
        }

        val next = restart()
        // A start soon after the first keeps the stored id and marks the session as restored.
        assertEquals(id, next.currentRideSessionId())
        assertTrue(next.currentRideSession().restored)
    }

    @Test
    fun aSessionOlderThanTwentyMinutesIsReplaced() {
        val id = app.currentRideSessionId()
        // 1,200,001 ms is 20 minutes plus one millisecond, so the stored session is just past the
        // age limit the test name gives.
        Prefs.putLong("lastSessionCreatedTime", System.currentTimeMillis() - 1_200_001L)
        val next = restart()
        assertNotEquals(id, next.currentRideSessionId())
        assertFalse(next.currentRideSession().restored)
        // The replacement id is also written back to Prefs under the same key.
        assertEquals(next.currentRideSessionId(), Prefs.getString("lastSessionId", null))
    }

    @Test
    fun noHelmetScanJobWithoutBluetooth() {
        val jobs = app.getSystemService(JobScheduler::class.java)
        // Cleared first, since the Application's own start already scheduled job 111, which would
        // otherwise keep the null check from passing.
        jobs.cancelAll()
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        restart()
        assertNull(jobs.getPendingJob(111))
    }
}
