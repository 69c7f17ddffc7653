// Stand-in for a Beast vehicle's Bluetooth unit (a device): it accepts the authenticate frame only
// with its own key and code, then obeys lock (1) and unlock (2) frames; it answers each of these
// frames (accepted or refused), then reports its status frame (lock, secure, knob and GPS states,
// then latitude and longitude).
package com.weldevel.devices

import com.dorbelia.bluetooth_library.beast.BeastBLEHelper
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Latitude and longitude stay as constructed, where a real vehicle reports its position as it
 * moves.
 */
class BeastVehicle(mac: String, private val credentials: String, private val latitude: Double, private val longitude: Double) :
    GattPeripheral(mac, BeastBLEHelper.SERVICE, BeastBLEHelper.COMMAND, BeastBLEHelper.STATUS) {
    var lockState = 0
    private var authenticated = false

    override fun onWrite(frame: ByteArray) {
        val code = frame[0].toInt()
        when (code) {
            BeastBLEHelper.ActionType.actionAuthenticate.ordinal + 1 -> authenticated = String(frame, 1, frame.size - 1) == credentials
            BeastBLEHelper.ActionType.actionLock.ordinal + 1 -> if (authenticated) lockState = 0
            BeastBLEHelper.ActionType.actionUnlock.ordinal + 1 -> if (authenticated) lockState = 1
        }
        if (code != BeastBLEHelper.ActionType.actionStatus.ordinal + 1) answer(code, authenticated)
        send(ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN)
            .put(lockState.toByte()).put(0).put(if (lockState == 1) 1 else 2).put(1)
            .putDouble(latitude).putDouble(longitude).array())
    }
}
