// Stand-in for a Beast vehicle's Bluetooth unit (a device): after the authenticate frame with the
// ride's key and code it obeys lock (1) and unlock (2) frames, and it reports its status frame
// (lock, secure, knob and GPS states, then latitude and longitude) after every frame.
package com.weldevel.devices

import com.dorbelia.bluetooth_library.beast.BeastBLEHelper
import java.nio.ByteBuffer
import java.nio.ByteOrder

class BeastVehicle(mac: String, private val credentials: String, private val latitude: Double, private val longitude: Double) :
    GattPeripheral(mac, BeastBLEHelper.SERVICE, BeastBLEHelper.COMMAND, BeastBLEHelper.STATUS) {
    var lockState = 0
    private var authenticated = false

    override fun onWrite(frame: ByteArray) {
        when {
            frame[0].toInt() == BeastBLEHelper.ActionType.actionAuthenticate.ordinal + 1 ->
                authenticated = String(frame, 1, frame.size - 1) == credentials
            authenticated && frame[0].toInt() == BeastBLEHelper.ActionType.actionLock.ordinal + 1 -> lockState = 0
            authenticated && frame[0].toInt() == BeastBLEHelper.ActionType.actionUnlock.ordinal + 1 -> lockState = 1
        }
        send(ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN)
            .put(lockState.toByte()).put(0).put(if (lockState == 1) 1 else 2).put(1)
            .putDouble(latitude).putDouble(longitude).array())
    }
}
