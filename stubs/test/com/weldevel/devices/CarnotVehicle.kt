// Stand-in for a Carnot vehicle's Bluetooth unit (a device): it takes the app's GATT connection and
// answers the last command written to it on its report characteristic: a trip command with the
// ride's otp (bytes 8 low, 9 high) starts the trip, then ends it; a wrong otp gets the 16 zero
// bytes of a failed write; a status read gets its charge and state.
package com.weldevel.devices

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import com.weldevel.app.carnot.CarnotBLEHelper
import org.robolectric.Shadows.shadowOf

class CarnotVehicle(mac: String, private val otp: Int, private val charge: Int) {
    val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)!!
    var tripStarted = false
    private val service = BluetoothGattService(CarnotBLEHelper.VEHICLE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
    private val report = BluetoothGattCharacteristic(CarnotBLEHelper.REPORT_CHARACTERISTIC,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)

    init {
        service.addCharacteristic(BluetoothGattCharacteristic(CarnotBLEHelper.COMMAND_CHARACTERISTIC,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        service.addCharacteristic(report)
    }

    private val gatt: BluetoothGatt get() = shadowOf(device).bluetoothGatts.last()

    fun acceptConnection() {
        shadowOf(gatt).addDiscoverableService(service)
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
    }

    val lastFrame: ByteArray? get() = shadowOf(gatt).latestWrittenBytes

    fun answer() {
        val frame = lastFrame ?: return
        val answer = ByteArray(20)
        when {
            frame[15] == CarnotBLEHelper.READ_STATUS[15] -> {
                answer[11] = 1
                answer[12] = charge.toByte()
                answer[17] = if (tripStarted) 1 else 0
            }
            (frame[8].toInt() and 0xff) or ((frame[9].toInt() and 0xff) shl 8) != otp -> return send(ByteArray(16))
            else -> {
                answer[8] = 2
                if (tripStarted) answer[6] = 1 else answer[5] = 1
                tripStarted = !tripStarted
            }
        }
        send(answer)
    }

    private fun send(value: ByteArray) {
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, report, value)
    }
}
