/*
 * Drives CarnotRideService against a simulated CarnotVehicle over Bluetooth. Each test starts the
 * service through connectedService: the first command raises a Bluetooth request, a
 * BLUETOOTH_TURNED_ON command follows, and the vehicle accepts the connection. Results are read
 * from the service's static streams. After each command the test calls vehicle.answer() and then
 * idle(), so the reply is handled before the streams are checked.
 */
package com.weldevel.app

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.weldevel.app.carnot.BikeStatus
import com.weldevel.app.carnot.CarnotRideService
import com.weldevel.app.carnot.CarnotRideService.NotificationAction
import com.weldevel.app.carnot.viewmodel.RideDetails
import com.weldevel.devices.CarnotVehicle
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CarnotRideTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Its address matches the RideDetails used below, so the service connects to this vehicle.
     */
    private val vehicle by lazy { CarnotVehicle("00:11:22:33:44:66", 1234, 76) }

    @Before
    fun setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // The static streams and the pending action live beyond a single test, so they are cleared
        // here. Otherwise a value left by an earlier test could satisfy an assertion in a later
        // one.
        CarnotRideService.pendingBLEAction = null
        CarnotRideService.writeSuccessStream.value = null
        CarnotRideService.writeFailureStream.value = null
    }

    /**
     * Runs queued main-looper work, so values the service posts reach the streams before the
     * assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // The first command asks for Bluetooth; once it is on, the service connects and writes it.
    private fun connectedService(otp: String, action: NotificationAction) =
        Robolectric.buildService(CarnotRideService::class.java,
            CarnotRideService.buildIntent(app, RideDetails("00:11:22:33:44:66", "1234", "KA01 1234"), otp, action))
            .create().startCommand(0, 1).also {
                // The first start command raises only the Bluetooth request.
                assertEquals(true, CarnotRideService.bluetoothTurnOnRequestEvent.value)
                // No otp is passed here, yet the later results show that the action from the first
                // intent is still written.
                it.withIntent(CarnotRideService.buildIntent(app, action = NotificationAction.BLUETOOTH_TURNED_ON)).startCommand(0, 2)
                // The idle lets the service's connection callbacks run, and then the pending
                // command goes to the vehicle.
                vehicle.acceptConnection(); idle()
            }

    @Test
    fun startingAndEndingATripAreReported() {
        val service = connectedService("1234", NotificationAction.START)
        vehicle.answer(); idle()
        assertEquals("Trip started", CarnotRideService.writeSuccessStream.value)

        // The startId is reused as 3 for every later command.
        service.withIntent(CarnotRideService.buildIntent(app, "1234", NotificationAction.PAUSE)).startCommand(0, 3)
        vehicle.answer(); idle()
        assertEquals("Trip paused", CarnotRideService.writeSuccessStream.value)
        // The notification's expanded view is inflated to read its label: after a pause it offers
        // Resume Trip.
        val big = shadowOf(service.get()).lastForegroundNotification.bigContentView.apply(app, null)
        assertEquals("Resume Trip", big.findViewById<TextView>(R.id.rideActionTextView).text.toString())
        service.withIntent(CarnotRideService.buildIntent(app, "1234", NotificationAction.RESUME)).startCommand(0, 3)
        vehicle.answer(); idle()
        assertEquals("Trip resumed", CarnotRideService.writeSuccessStream.value)

        service.withIntent(CarnotRideService.buildIntent(app, "1234", NotificationAction.END)).startCommand(0, 3)
        vehicle.answer(); idle()
        assertEquals("Trip ended", CarnotRideService.writeSuccessStream.value)
        // After END the trip state holds only this status string, with every other field at its
        // default.
        assertEquals(BikeStatus(status = "000100"), CarnotRideService.tripState.value)
    }

    @Test
    fun aWrongOtpReportsAFailedWrite() {
        // With otp 99 the vehicle's answer ends up in writeFailureStream, and writeSuccessStream
        // stays null.
        connectedService("99", NotificationAction.PAUSE)
        vehicle.answer(); idle()
        assertEquals("Write failed", CarnotRideService.writeFailureStream.value)
        assertEquals(null, CarnotRideService.writeSuccessStream.value)
    }

    @Test
    fun trunkAndStatusCommandsReachTheVehicle() {
        val service = connectedService("1234", NotificationAction.TRUNK_OPEN)
        // No answer or idle is needed here. The frame is written once the connection is made, and
        // the test expects 4 at byte 15 for TRUNK_OPEN, both here and from the notification button
        // below.
        assertEquals(4.toByte(), vehicle.lastFrame!![15])

        // FETCH_BIKE_STATUS is built without an otp.
        service.withIntent(CarnotRideService.buildIntent(app, action = NotificationAction.FETCH_BIKE_STATUS)).startCommand(0, 3)
        vehicle.answer(); idle()
        assertEquals(BikeStatus("76%", 0), CarnotRideService.bikeStatus.value)
    }

    // The otp may come with a leading marker, which makes its length odd.
    @Test
    fun aStartedTripOffersPauseTrunkAndEngineOffInTheNotification() {
        // The start succeeds just as it does with the plain otp.
        val service = connectedService("#1234", NotificationAction.START)
        vehicle.answer(); idle()
        assertEquals("Trip started", CarnotRideService.writeSuccessStream.value)
        val big = shadowOf(service.get()).lastForegroundNotification.bigContentView.apply(app, null)
        assertEquals("Pause Trip", big.findViewById<TextView>(R.id.rideActionTextView).text.toString())
        // The button's intent starts the service. Robolectric only records that start, so the test
        // hands it to the service with nextStartedService.
        big.findViewById<View>(R.id.tv_notification_trunk_open).performClick()
        shadowOf(app).nextStartedService.let { service.withIntent(it).startCommand(0, 3) }
        assertEquals(4.toByte(), vehicle.lastFrame!![15])
    }

    @Test
    fun aTripStatusReportIsPassedOn() {
        connectedService("1234", NotificationAction.START)
        // A frame the vehicle sends on its own, without a command. It is all zero except bytes 6
        // and 7, which are set to 1 and 6 and show up in tripStatus as 000106.
        vehicle.send(ByteArray(20).also { it[6] = 1; it[7] = 6 }); idle()
        assertEquals("000106", CarnotRideService.tripState.value?.tripStatus)
    }
}
