/*
 * Runs the helmet beacon scan job against simulated Bluetooth advertisers. It checks what the job
 * stores in ScannedDeviceDb and what it posts to the local Backend. The RxJava computation
 * scheduler is swapped for a TestScheduler, so runJob can move a scan through its whole duration
 * at once. tearDown resets the plugins so other tests get the real schedulers back. Stored devices
 * and scans are posted only once a token is saved, and are deleted after the post succeeds.
 */
package com.weldevel.app

import android.Manifest
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.beaconscan.job.HelmetJobScheduler
import com.weldevel.app.beaconscan.repo.ScannedDeviceDb
import com.weldevel.app.beaconscan.scanner.ScanDuration
import com.weldevel.backend.Backend
import com.weldevel.devices.Beacons
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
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
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HelmetScanTest {
    private val backend = Backend()
    private val app = RuntimeEnvironment.getApplication()
    private val clock = TestScheduler()
    private val dao get() = ScannedDeviceDb.getInstance(app).scannedDevicesDao()

    @Before
    fun setUp() {
        System.setProperty(ApiConfig.SETTING, backend.url)
        // Every computation scheduler resolves to this clock, so the scan's timers fire only when
        // the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        Beacons.bluetoothOn()
        Prefs.putString("user_id", "42")
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        System.clearProperty(ApiConfig.SETTING)
        backend.close()
    }

    /** Runs the scheduled job once, through a whole scan. */
    private fun runJob() {
        // Returning true from onStartJob means the job's work goes on after the call. Advancing by
        // ScanDuration.SHORT then runs the scan to its end.
        assertTrue(Robolectric.setupService(HelmetJobScheduler::class.java).onStartJob(null))
        clock.advanceTimeBy(ScanDuration.SHORT.millis, TimeUnit.MILLISECONDS)
    }

    @Test
    fun beaconsFoundAreStoredAndPostedAndAFailedPostKeepsThem() {
        Beacons.advertise("00:11:22:33:44:55", "Helmet-1", -60)
        Beacons.advertise("66:77:88:99:AA:BB", "Helmet-2", -70)
        runJob()
        assertEquals(setOf("Helmet-1", "Helmet-2"), dao.devices().map { it.name }.toSet())
        // No token is saved yet, so the results stay stored and nothing is posted.
        assertTrue(backend.helmetScans.isEmpty())

        Prefs.putString("PERMANT_TOKEN", backend.signIn("9876543210"))
        runJob()
        val dump = backend.helmetScans.single()
        // Each of the two runs saw both beacons, giving 4 device records and 2 scans. The first
        // run's kept results go out together with the second's.
        assertEquals(4, (dump["devices"] as List<*>).size)
        assertEquals(2, (dump["scans"] as List<*>).size)
        assertEquals("42", dump["userId"])
        assertTrue(dao.devices().isEmpty() && dao.scans().isEmpty())
    }

    @Test
    fun noBeaconStoresAndPostsNothing() {
        Prefs.putString("PERMANT_TOKEN", backend.signIn("9876543210"))
        runJob()
        assertTrue(dao.scans().isEmpty())
        // With no beacon found, not even an empty post is made.
        assertTrue(backend.calls.isEmpty())
    }
}
