/*
 * Runs the ride service against a simulated Bluetooth lock and checks the static state it
 * publishes: connection messages, the command result, the trip state and the Bluetooth turn-on
 * request. Each test starts the service with an intent from buildIntent carrying an action. Later
 * actions go through withIntent on the same controller with a higher start id. The lock's
 * acceptConnection and answer calls stand in for the bike's side, and main-looper idling lets the
 * service handle each step. These values live on the service's companion object and outlive a
 * single test, so setUp clears them first.
 */
package com.weldevel.app

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import com.weldevel.app.cycleActive.service.CycleRideService
import com.weldevel.app.cycleActive.service.CycleRideService.BikeStatus
import com.weldevel.app.cycleActive.service.CycleRideService.NotificationAction
import com.weldevel.app.cycleActive.viewModel.CycleActiveViewModel
import com.weldevel.devices.CycleLock
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CycleRideTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The ride and the lock built in setUp share the same ids and the code 482913, so the service
     * reaches this lock and the start code matches.
     */
    private val ride = CycleActiveViewModel.CycleActiveDetails("482913", "LOCK-7", "AB1234", "17")
    private lateinit var lock: CycleLock

    @Before
    fun setUp() {
        CycleRideService.pendingBLEAction = null
        CycleRideService.commandResult.value = null
        CycleRideService.bluetoothTurnOnRequestEvent.value = null
        // Bluetooth is on unless a test turns it off, and one test relies on switching it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        lock = CycleLock("00:11:22:33:44:55", "LOCK-7", "AB1234", "482913")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun service(action: NotificationAction, otp: String? = null) =
        Robolectric.buildService(CycleRideService::class.java,
            CycleRideService.buildIntent(app, ride, otp, action)).create().startCommand(0, 1)

    @Test
    fun startingARideUnlocksTheCycle() {
        val service = service(NotificationAction.RETRY_BLE_CONNECTION)
        lock.acceptConnection(); idle()
        assertEquals("Connected", CycleRideService.bleConnectionMessages.value)

        // A START with a null ride relies on the ride kept from the first start command.
        service.withIntent(CycleRideService.buildIntent(app, null, "482913", NotificationAction.START)).startCommand(0, 2)
        idle(); lock.answer(); idle()
        assertEquals(2, CycleRideService.commandResult.value)
        assertEquals(BikeStatus.UNLOCKED, CycleRideService.tripState.value)
        assertEquals("Command sent", CycleRideService.bleStatus.value)
    }

    @Test
    fun withBluetoothOffTheStartWaitsUntilItIsTurnedOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val service = service(NotificationAction.START, "482913")
        assertEquals(true, CycleRideService.bluetoothTurnOnRequestEvent.value)
        // While Bluetooth is off, no GATT connection to the lock is opened.
        assertEquals(null, lock.device.let { shadowOf(it).bluetoothGatts.lastOrNull() })

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        service.withIntent(CycleRideService.buildIntent(app, NotificationAction.BLUETOOTH_TURNED_ON)).startCommand(0, 2)
        lock.acceptConnection(); idle(); lock.answer(); idle()
        assertEquals(2, CycleRideService.commandResult.value)
        assertEquals(BikeStatus.UNLOCKED, CycleRideService.tripState.value)
    }

    @Test
    fun anUnansweredStartReportsFailureAndFallsBackToUnlocking() {
        val service = service(NotificationAction.RETRY_BLE_CONNECTION)
        lock.acceptConnection(); idle()
        service.withIntent(CycleRideService.buildIntent(app, null, "482913", NotificationAction.START)).startCommand(0, 2)
        idle()
        // Without the lock's answer, no command result has been set yet.
        assertEquals(null, CycleRideService.commandResult.value)

        // Advancing the clock 20 seconds with no answer lets the service's timed fallback run.
        // That sets a different result and sends the lock a further frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertEquals(1, CycleRideService.commandResult.value)
        assertArrayEquals(byteArrayOf(0x05, 0x03), lock.lastFrame)
    }

    @Test
    fun aServiceStartedBeforeItsRideConnectsOnceTheRideArrives() {
        // These statics are cleared so the service starts with no ride and no Bluetooth manager,
        // as if started before any ride.
        CycleRideService.ride = null
        CycleRideService.bluetoothManager = null
        CycleRideService.bleConnectionMessages.value = null
        // The service is created without a start intent. The ride arrives only with the next
        // command, and the connection must still follow from it.
        val service = Robolectric.buildService(CycleRideService::class.java).create()
        service.withIntent(CycleRideService.buildIntent(app, ride, null, NotificationAction.RETRY_BLE_CONNECTION)).startCommand(0, 1)
        lock.acceptConnection(); idle()
        assertEquals("Connected", CycleRideService.bleConnectionMessages.value)
        assertEquals(null, CycleRideService.bluetoothTurnOnRequestEvent.value)
    }
}
