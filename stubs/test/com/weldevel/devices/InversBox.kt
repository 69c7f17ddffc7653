// Stand-in for an Invers box (a vehicle's Bluetooth unit, a device): it opens a session only for
// its own key and token, then obeys lock (5) and unlock (8) codes; it answers the session frame and
// each code (accepted or refused), then reports its lock state (1 locked, 2 unlocked).
package com.weldevel.devices

import com.dorbelia.bluetooth_library.invers.InversBLEHelper
import com.dorbelia.bluetooth_library.invers.InversRideService

class InversBox(mac: String, private val session: String) :
    GattPeripheral(mac, InversBLEHelper.SERVICE, InversBLEHelper.COMMAND, InversBLEHelper.STATUS) {
    var lockState = 1
    private var open = false

    override fun onWrite(frame: ByteArray) {
        when {
            String(frame).contains("&&&") -> {
                open = String(frame) == session
                answer(0, open)
            }
            frame.contentEquals(InversRideService.commandToByteArray(5)) -> {
                if (open) lockState = 1
                answer(5, open)
            }
            frame.contentEquals(InversRideService.commandToByteArray(8)) -> {
                if (open) lockState = 2
                answer(8, open)
            }
        }
        send(byteArrayOf(lockState.toByte()))
    }
}
