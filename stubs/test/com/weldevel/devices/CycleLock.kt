// Stand-in for a cycle's Bluetooth lock (a device): it advertises under its key on Robolectric's
// Bluetooth LE scanner, takes the app's connection, and answers the last command frame written to
// it with its status on the status characteristic: "11" unlocked, "10" locked.
package com.weldevel.devices

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import com.weldevel.app.cycleActive.service.CycleBLEHelper
import org.robolectric.Shadows.shadowOf

class CycleLock(mac: String, key: String, private val bikeCode: String, private val otp: String) {
    val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)!!
    var status = "10"
    private val service = BluetoothGattService(CycleBLEHelper.LOCK_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
    private val statusCharacteristic = BluetoothGattCharacteristic(CycleBLEHelper.STATUS_CHARACTERISTIC,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)

    init {
        shadowOf(device).setName(key)
        service.addCharacteristic(BluetoothGattCharacteristic(CycleBLEHelper.COMMAND_CHARACTERISTIC,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        service.addCharacteristic(statusCharacteristic)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, null, -60, System.nanoTime()))
    }

    private val gatt: BluetoothGatt get() = shadowOf(device).bluetoothGatts.last()

    fun acceptConnection() {
        shadowOf(gatt).addDiscoverableService(service)
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
    }

    val lastFrame: ByteArray? get() = shadowOf(gatt).latestWrittenBytes

    /** Unlocks on a start frame carrying this cycle's code and otp, or on an unlock frame; then reports. */
    fun answer() {
        val frame = lastFrame ?: return
        val start = frame[1] == 0x01.toByte() &&
            String(frame, 3, 6) == bikeCode.take(6) && String(frame, 9, 6) == otp.take(6)
        if (start || frame[1] == 0x03.toByte()) status = "11"
        report()
    }

    fun report() {
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, statusCharacteristic, status.toByteArray())
    }
}
