// Stand-in for an Invers box (a vehicle's Bluetooth unit, a device): it opens a session only for
// its own key and token, then obeys lock (5) and unlock (8) codes; it answers the session frame and
// every command code but the status request (0) by the frame's first byte (carried out while the
// session is open, else refused), then reports its lock state (1 locked, 2 unlocked).
package com.weldevel.devices

import com.dorbelia.bluetooth_library.invers.InversBLEHelper
import com.dorbelia.bluetooth_library.invers.InversRideService

/**
 * A session, once open, never ends by time or disconnect; only a later session frame with another
 * token closes it.
 */
class InversBox(mac: String, private val session: String) :
    GattPeripheral(mac, InversBLEHelper.SERVICE, InversBLEHelper.COMMAND, InversBLEHelper.STATUS) {
    var lockState = 1
    private var open = false

    override fun onWrite(frame: ByteArray) {
        val opening = String(frame).contains("&&&")
        val lock = frame.contentEquals(InversRideService.commandToByteArray(5))
        val unlock = frame.contentEquals(InversRideService.commandToByteArray(8))
        if (opening) open = String(frame) == session
        if (open && lock) lockState = 1
        if (open && unlock) lockState = 2
        if (!frame.contentEquals(InversRideService.commandToByteArray(0))) answer(frame[0].toInt(), open)
        send(byteArrayOf(lockState.toByte()))
    }
}
