/*
 * Runs the two Bluetooth ride services, InversRideService and BeastRideService, against simulated
 * peripherals, InversBox and BeastVehicle, that answer at a given MAC address. A test sets up the
 * peripheral, starts a service with RideServiceDetails and an action, and has the peripheral
 * accept the connection. It then idles the main looper and checks the peripheral's lockState and
 * the services' companion streams. Later commands reuse the same service instance through
 * withIntent and startCommand with rising start ids. The main looper is paused, so idle() runs
 * only tasks already due, while idleFor moves the clock forward and lets command timeouts fire.
 */
package com.weldevel.app

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import com.dorbelia.bluetooth_library.beast.BeastRideService
import com.dorbelia.bluetooth_library.beast.KnobStatus
import com.dorbelia.bluetooth_library.invers.InversRideService
import com.dorbelia.bluetooth_library.service.BLUETOOTH_STATE
import com.dorbelia.bluetooth_library.service.BaseRideService.BikeStatus
import com.dorbelia.bluetooth_library.service.RideServiceDetails
import com.google.android.gms.maps.model.LatLng
import com.weldevel.devices.BeastVehicle
import com.weldevel.devices.GattPeripheral
import com.weldevel.devices.InversBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VehicleRideTest {
    private val app = RuntimeEnvironment.getApplication()
    private val mac = "00:11:22:33:44:77"

    @Before
    fun setUp() {
        // Bluetooth starts on for every test; the first Beast test switches it off to see the
        // service wait.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // These companion values outlive a test and are read by the next one, so a leftover
        // mobilize in a stream could pass or break a later check; all are reset here.
        InversRideService.otp = null
        InversRideService.pendingBLEAction = null
        InversRideService.writeSuccessStream.value = null
        InversRideService.writeFailureStream.value = null
        BeastRideService.otp = null
        BeastRideService.pendingBLEAction = null
        BeastRideService.writeSuccessStream.value = null
        BeastRideService.writeFailureStream.value = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * bleDetails has three parts joined by &&&; the last two have to match what the InversBox was
     * built with, as the wrong-token test shows with KEY&&&OTHER. mac defaults to the shared
     * address but can name a second box.
     */
    private fun invers(action: InversRideService.NotificationAction, mac: String = this.mac) =
        Robolectric.buildService(InversRideService::class.java, InversRideService.buildIntent(app,
            RideServiceDetails(mac, bleDetails = "ride&&&KEY&&&TOKEN"), null, action)).create().startCommand(0, 1)

    @Test
    fun inversUnlockOpensTheSessionThenUnlocks() {
        val box = InversBox(mac, "KEY&&&TOKEN")
        val service = invers(InversRideService.NotificationAction.UNLOCK)
        box.acceptConnection(); idle()
        // 2 is the state this unlock reaches; a box given the wrong token stays at 1.
        assertEquals(2, box.lockState)
        // Streams carry the command's name: mobilize for an unlock, cl_lock_and_immobilize for a
        // lock, locate_bike and trunk for the other two.
        assertEquals("mobilize", InversRideService.writeSuccessStream.value)
        assertEquals(BikeStatus.UNLOCK, InversRideService.liveBikeLockState.value)
        assertEquals(2, InversRideService.bleStatus.value)

        // Reuses the running service with an action-only intent and the next start id; the status
        // it fetches matches the unlock just done.
        service.withIntent(InversRideService.buildIntent(app, InversRideService.NotificationAction.FETCH_BIKE_STATUS)).startCommand(0, 2)
        idle()
        assertEquals(BikeStatus.UNLOCK, InversRideService.bikeStatus.value)
    }

    @Test
    fun inversCommandsInARowEachReportTheirOwnOutcome() {
        val box = InversBox(mac, "KEY&&&TOKEN")
        val service = invers(InversRideService.NotificationAction.CONNECT)
        box.acceptConnection(); idle()
        // Each command's success is checked right after its own idle, so an answer credited to the
        // previous command would show the wrong name; start ids run from 2 to 5.
        listOf(InversRideService.NotificationAction.LOCATE_BIKE to "locate_bike", InversRideService.NotificationAction.UNLOCK to "mobilize",
            InversRideService.NotificationAction.TRUNK_OPEN to "trunk", InversRideService.NotificationAction.LOCK to "cl_lock_and_immobilize")
            .forEachIndexed { id, (action, outcome) ->
                service.withIntent(InversRideService.buildIntent(app, action)).startCommand(0, id + 2)
                idle()
                assertEquals(outcome, InversRideService.writeSuccessStream.value)
            }
        // Five seconds is the timeout the helper below is given for the box, so any timer these
        // four commands left would have fired by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(InversRideService.writeFailureStream.value)
        // After the final lock the box is back at 1, the state the wrong-token box keeps.
        assertEquals(1, box.lockState)
    }

    @Test
    fun inversRefusedAndUnansweredWritesReportFailure() {
        val box = InversBox(mac, "KEY&&&TOKEN")
        val service = invers(InversRideService.NotificationAction.CONNECT)
        box.acceptConnection(); idle()
        // From here the box refuses writes, so the lock fails at once, with no clock advance.
        box.refuseWrites()
        service.withIntent(InversRideService.buildIntent(app, InversRideService.NotificationAction.LOCK)).startCommand(0, 2)
        idle()
        assertEquals("cl_lock_and_immobilize", InversRideService.writeFailureStream.value)

        // Cleared so the next check can only see the unanswered command.
        InversRideService.writeFailureStream.value = null
        // Closes the first service with the builder taking no ride and no OTP before a second
        // service starts.
        service.withIntent(InversRideService.buildIntent(app, null, null, InversRideService.NotificationAction.CLOSE)).startCommand(0, 3)
        // Points the shared ride at an address with no box in this test, so the next service's
        // command gets no answer.
        InversRideService.ride = RideServiceDetails("00:11:22:33:44:78", bleDetails = "ride&&&KEY&&&TOKEN")
        val unanswered = Robolectric.buildService(InversRideService::class.java,
            InversRideService.buildIntent(app, InversRideService.NotificationAction.LOCATE_BIKE)).create().startCommand(0, 1)
        // Five seconds lets the unanswered locate_bike reach its timeout and be reported as
        // failed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals("locate_bike", InversRideService.writeFailureStream.value)
        // The timed-out service's helper is left disconnected; !! throws if the service built no
        // helper.
        assertFalse(unanswered.get().getBleHelper()!!.isConnected())
    }

    @Test
    fun inversWithAWrongTokenStaysLockedAndTheUnlockFails() {
        // Only the second part of the box's secret differs from the TOKEN that bleDetails sends.
        val box = InversBox(mac, "KEY&&&OTHER")
        invers(InversRideService.NotificationAction.UNLOCK)
        box.acceptConnection(); idle()
        assertEquals(1, box.lockState)
        assertEquals("mobilize", InversRideService.writeFailureStream.value)
        assertNull(InversRideService.writeSuccessStream.value)
    }

    /**
     * Auth key and code go in as separate fields here, while the vehicle holds them joined by &&&.
     */
    private fun beast(action: BeastRideService.NotificationAction) =
        Robolectric.buildService(BeastRideService::class.java, BeastRideService.buildIntent(app,
            RideServiceDetails(mac, authKey = "AUTHKEY", authCode = "AUTHCODE"), null, action)).create().startCommand(0, 1)

    @Test
    fun beastUnlockWaitsForBluetoothThenAuthenticatesAndReportsStatus() {
        // With Bluetooth off, the unlock asks for it to be turned on and does not try to connect.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val vehicle = BeastVehicle(mac, "AUTHKEY&&&AUTHCODE", 12.97, 77.59)
        val service = beast(BeastRideService.NotificationAction.UNLOCK)
        assertEquals(true, BeastRideService.bluetoothTurnOnRequestEvent.value)
        assertFalse(vehicle.connectionRequested)

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // The service learns through BLUETOOTH_TURNED_ON that the adapter is back, and the waiting
        // unlock then goes ahead.
        service.withIntent(BeastRideService.buildIntent(app, BeastRideService.NotificationAction.BLUETOOTH_TURNED_ON)).startCommand(0, 2)
        vehicle.acceptConnection(); idle()
        // For this vehicle 1 follows an unlock and 0 a failed authentication, unlike the box's 2
        // and 1.
        assertEquals(1, vehicle.lockState)
        assertEquals(BLUETOOTH_STATE.AUTHENTICATED, BeastRideService.bleStatus.value)
        assertEquals("mobilize", BeastRideService.writeSuccessStream.value)
        // After authenticating, the service also reports the lock state, the knob state and the
        // location the vehicle was built with.
        assertEquals(BikeStatus.UNLOCK, BeastRideService.lockStatus.value)
        assertEquals(KnobStatus.IGNITION_ON, BeastRideService.knobStatus.value)
        assertEquals(LatLng(12.97, 77.59), BeastRideService.liveLocationMarker.value)
    }

    @Test
    fun beastAnswerGoesToItsOwnCommandAfterALostOne() {
        val vehicle = BeastVehicle(mac, "AUTHKEY&&&AUTHCODE", 12.97, 77.59)
        val service = beast(BeastRideService.NotificationAction.CONNECT)
        vehicle.acceptConnection(); idle()
        // The lock's answer is lost; the unlock sent right after must not be mistaken for the
        // lock's answer.
        vehicle.loseNextAnswer = true
        service.withIntent(BeastRideService.buildIntent(app, BeastRideService.NotificationAction.LOCK)).startCommand(0, 2)
        service.withIntent(BeastRideService.buildIntent(app, BeastRideService.NotificationAction.UNLOCK)).startCommand(0, 3)
        idle()
        assertEquals("mobilize", BeastRideService.writeSuccessStream.value)
        // Ten seconds covers the Beast timeout used below; after it, no failure is reported and
        // the vehicle stays at 1, the state an unlock gives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertNull(BeastRideService.writeFailureStream.value)
        assertEquals(1, vehicle.lockState)
    }

    @Test
    fun beastWithAWrongAuthCodeFailsAuthenticationAndTheUnlock() {
        // Only the code part differs from AUTHCODE, so the key alone does not authenticate.
        val vehicle = BeastVehicle(mac, "AUTHKEY&&&OTHER", 12.97, 77.59)
        beast(BeastRideService.NotificationAction.UNLOCK)
        vehicle.acceptConnection(); idle()
        assertEquals(0, vehicle.lockState)
        assertEquals(BLUETOOTH_STATE.AUTHENTICATION_FAILED, BeastRideService.bleStatus.value)
        assertEquals("mobilize", BeastRideService.writeFailureStream.value)
        assertNull(BeastRideService.writeSuccessStream.value)
    }

    @Test
    fun anOtpGivenAtTheStartAuthenticatesTheVehicle() {
        val vehicle = BeastVehicle(mac, "AUTHKEY&&&AUTHCODE", 12.97, 77.59)
        // No auth key or code in the details; the OTP argument carries both in the &&& form the
        // vehicle holds.
        Robolectric.buildService(BeastRideService::class.java, BeastRideService.buildIntent(app,
            RideServiceDetails(mac), "AUTHKEY&&&AUTHCODE", BeastRideService.NotificationAction.UNLOCK)).create().startCommand(0, 1)
        vehicle.acceptConnection(); idle()
        assertEquals(1, vehicle.lockState)

        // A second address keeps this box apart from the vehicle at mac; its OTP has the same
        // ride&&&KEY&&&TOKEN shape as bleDetails.
        val box = InversBox("00:11:22:33:44:79", "KEY&&&TOKEN")
        Robolectric.buildService(InversRideService::class.java, InversRideService.buildIntent(app,
            RideServiceDetails("00:11:22:33:44:79"), "ride&&&KEY&&&TOKEN", InversRideService.NotificationAction.UNLOCK)).create().startCommand(0, 1)
        box.acceptConnection(); idle()
        assertEquals(2, box.lockState)
    }

    // An earlier command's timeout must not fail a later command that is still waiting.
    @Test
    fun aCommandSoonAfterAnAnsweredOneKeepsItsOwnTimeout() {
        val vehicle = BeastVehicle(mac, "AUTHKEY&&&AUTHCODE", 12.97, 77.59)
        // This lock is the answered command whose timeout the helper works against.
        val service = beast(BeastRideService.NotificationAction.LOCK)
        vehicle.acceptConnection(); idle()
        unlockSoonAfterKeepsItsOwnTimeout(vehicle, 10_000, { BeastRideService.writeFailureStream.value }) {
            service.withIntent(BeastRideService.buildIntent(app, BeastRideService.NotificationAction.UNLOCK)).startCommand(0, 2)
        }

        val box = InversBox("00:11:22:33:44:79", "KEY&&&TOKEN")
        val lockedBox = invers(InversRideService.NotificationAction.LOCK, "00:11:22:33:44:79")
        box.acceptConnection(); idle()
        unlockSoonAfterKeepsItsOwnTimeout(box, 5_000, { InversRideService.writeFailureStream.value }) {
            lockedBox.withIntent(InversRideService.buildIntent(app, InversRideService.NotificationAction.UNLOCK)).startCommand(0, 2)
        }
    }

    /** Sends an unlock whose answer [unit] loses, before the answered command's [timeout] ms are up. */
    private fun unlockSoonAfterKeepsItsOwnTimeout(unit: GattPeripheral, timeout: Long, failure: () -> String?, unlock: () -> Unit) {
        val looper = shadowOf(Looper.getMainLooper())
        // With the Beast timeout of 10,000 ms: wait 6,000 and send the unlock, then wait 6,000
        // more. The clock is now 12,000 ms past the lock, beyond its timeout, while the unlock is
        // only 6,000 in and must not fail. Then 5,000 more put the unlock 11,000 in, past its own
        // timeout. For the box's 5,000 ms the waits are 3,000, 3,000 and 2,500.
        looper.idleFor(Duration.ofMillis(timeout * 3 / 5))
        unit.loseNextAnswer = true
        unlock()
        looper.idleFor(Duration.ofMillis(timeout * 3 / 5))
        // A failure here would mean the earlier command's timer had failed the unlock.
        assertNull(failure())
        looper.idleFor(Duration.ofMillis(timeout / 2))
        // Now the unlock's own timeout has passed and its name is reported.
        assertEquals("mobilize", failure())
    }
}
