// Stand-in for an Invers box (a vehicle's Bluetooth unit, a device): after the session frame with
// the ride's key and token it obeys lock (5) and unlock (8) codes, and it reports its lock state
// (1 locked, 2 unlocked) after every frame.
package com.weldevel.devices

import com.dorbelia.bluetooth_library.invers.InversBLEHelper
import com.dorbelia.bluetooth_library.invers.InversRideService

class InversBox(mac: String, private val session: String) :
    GattPeripheral(mac, InversBLEHelper.SERVICE, InversBLEHelper.COMMAND, InversBLEHelper.STATUS) {
    var lockState = 1
    private var open = false

    override fun onWrite(frame: ByteArray) {
        when {
            String(frame) == session -> open = true
            open && frame.contentEquals(InversRideService.commandToByteArray(5)) -> lockState = 1
            open && frame.contentEquals(InversRideService.commandToByteArray(8)) -> lockState = 2
        }
        send(byteArrayOf(lockState.toByte()))
    }
}
