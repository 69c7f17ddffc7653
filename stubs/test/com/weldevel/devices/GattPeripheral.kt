// Stand-in for a vehicle's Bluetooth LE unit (a device) on Robolectric's Bluetooth shadows: it offers
// one service with a writable command characteristic and a notifying status characteristic, takes
// the app's GATT connection, and sends status frames to it.
package com.weldevel.devices

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * The characteristics carry no client configuration descriptor, and writes reach onWrite only
 * after acceptConnection wraps the app's callback.
 */
open class GattPeripheral(mac: String, serviceUuid: UUID, commandUuid: UUID, statusUuid: UUID) {
    val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)!!
    private val service = BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
    private val status = BluetoothGattCharacteristic(statusUuid,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
    private val command = BluetoothGattCharacteristic(commandUuid,
        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)

    init {
        service.addCharacteristic(command)
        service.addCharacteristic(status)
    }

    private val gatt: BluetoothGatt get() = shadowOf(device).bluetoothGatts.last()

    val connectionRequested get() = shadowOf(device).bluetoothGatts.isNotEmpty()

    /** Each frame the app writes, as it is written; a unit that answers commands overrides it. */
    protected open fun onWrite(frame: ByteArray) {}

    fun acceptConnection() {
        val app = shadowOf(gatt).gattCallback
        shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
                app.onConnectionStateChange(gatt, status, newState)
            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)
            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                val frame = characteristic.value
                app.onCharacteristicWrite(gatt, characteristic, status)
                onWrite(frame)
            }
            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) =
                app.onCharacteristicChanged(gatt, characteristic, value)
        })
        shadowOf(gatt).addDiscoverableService(service)
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
    }

    /** From now on the unit refuses writes, as a jammed or busy unit does. */
    fun refuseWrites() {
        BluetoothGattCharacteristic::class.java.getDeclaredField("mProperties")
            .apply { isAccessible = true }.setInt(command, 0)
    }

    val lastFrame: ByteArray? get() = shadowOf(gatt).latestWrittenBytes

    /** When set, the unit's next answer is lost on the way, as at the edge of its radio range. */
    var loseNextAnswer = false

    /** Answers a command: its [code], then whether it was carried out. */
    fun answer(code: Int, done: Boolean) {
        if (loseNextAnswer) loseNextAnswer = false else send(byteArrayOf(code.toByte(), if (done) 1 else 0))
    }

    fun send(value: ByteArray) {
        // Goes straight to the app's callback even if the app never enabled notifications, unlike
        // a real peripheral, which notifies only after its descriptor is enabled.
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, status, value)
    }
}
