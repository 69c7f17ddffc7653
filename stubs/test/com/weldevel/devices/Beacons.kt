// Stand-in for helmet beacons (Bluetooth LE devices): each one keeps advertising on Robolectric's
// Bluetooth LE scanner, so every scan the app's own scanner starts hears it.
package com.weldevel.devices

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import org.robolectric.Shadows.shadowOf

/**
 * Results carry no scan record, unlike real LE advertising packets.
 */
object Beacons {
    /** Turns Bluetooth on, as a user would before a scan. */
    fun bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    }

    fun advertise(mac: String, name: String?, rssi: Int) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice(mac)
        shadowOf(device).setName(name)
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, null, rssi, System.nanoTime()))
    }
}
