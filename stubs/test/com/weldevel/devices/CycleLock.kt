// Stand-in for a cycle's Bluetooth lock (a device): it advertises under its key on Robolectric's
// Bluetooth LE scanner and answers the last command frame written to it with its status on the
// status characteristic: "11" unlocked, "10" locked.
package com.weldevel.devices

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import com.weldevel.app.cycleActive.service.CycleBLEHelper
import org.robolectric.Shadows.shadowOf

/**
 * Advertises at a fixed RSSI of -60 with no scan record, and answers only when a test calls
 * answer.
 */
class CycleLock(mac: String, key: String, private val bikeCode: String, private val otp: String) :
    GattPeripheral(mac, CycleBLEHelper.LOCK_SERVICE, CycleBLEHelper.COMMAND_CHARACTERISTIC, CycleBLEHelper.STATUS_CHARACTERISTIC) {
    var status = "10"

    init {
        shadowOf(device).setName(key)
        shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).addScanResult(ScanResult(device, null, -60, System.nanoTime()))
    }

    /** Unlocks on a start frame carrying this cycle's code and otp, or on an unlock frame; then reports. */
    fun answer() {
        val frame = lastFrame ?: return
        val start = frame[1] == 0x01.toByte() &&
            String(frame, 3, 6) == bikeCode.take(6) && String(frame, 9, 6) == otp.take(6)
        if (start || frame[1] == 0x03.toByte()) status = "11"
        send(status.toByteArray())
    }
}
