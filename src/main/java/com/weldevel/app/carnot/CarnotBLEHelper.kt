/*
 * Drives one Bluetooth LE link to a vehicle. Writing a command connects first when needed; service
 * discovery then enables report notifications and writes the waiting command. Every GATT callback
 * moves to the main thread before it touches state or the listener.
 */
package com.weldevel.app.carnot

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

/**
 * Talks to a Carnot vehicle over Bluetooth LE at the address set with setBleAddress: commands are
 * written to its command characteristic, and everything it reports on its notify characteristic is
 * handed to the listener as it came.
 */
class CarnotBLEHelper(
    private val context: Context,
    private val listener: BLEEventListener,
    private val bluetoothManager: BluetoothManager
) {

    interface BLEEventListener {
        fun onStateChanged(state: String?)
        fun onScanStopped()
        fun onConnected(connected: Boolean)
        fun onDeviceFound()
        fun onCharacteristicChanged(value: ByteArray?)
        fun onWrite()
    }

    companion object {
        val VEHICLE_SERVICE: UUID = UUID.fromString("0000ca00-0000-1000-8000-00805f9b34fb")
        val COMMAND_CHARACTERISTIC: UUID = UUID.fromString("0000ca01-0000-1000-8000-00805f9b34fb")
        val REPORT_CHARACTERISTIC: UUID = UUID.fromString("0000ca02-0000-1000-8000-00805f9b34fb")
        val READ_STATUS = ByteArray(20).also { it[15] = 0x10 }

        /**
         * Held in the companion, so all instances share it; connect does nothing while it is null.
         */
        private var address: String? = null

        fun setBleAddress(bleAddress: String) {
            address = bleAddress
        }
    }

    // Bluetooth answers on its own threads; the listener is told on the main thread.
    private val main = Handler(Looper.getMainLooper())
    private var gatt: BluetoothGatt? = null
    private var connected = false
    /**
     * Only one command can wait, so a second write before the connection completes replaces the
     * first.
     */
    private var pendingCommand: ByteArray? = null

    fun isConnected() = connected

    fun close() = gatt?.close()

    fun readStatus(bleAddress: String) {
        setBleAddress(bleAddress)
        writeCommand(READ_STATUS)
    }

    // Written now when connected; otherwise kept and written once the vehicle is connected.
    fun writeCommand(data: ByteArray) {
        val characteristic = gatt?.getService(VEHICLE_SERVICE)?.getCharacteristic(COMMAND_CHARACTERISTIC)
        // connected turns true only after services are found and notifications enabled, so a
        // freshly opened link still queues the command.
        if (!connected || characteristic == null) {
            pendingCommand = data
            connect()
            return
        }
        characteristic.value = data
        // A true result only means the write was started; onWrite does not wait for the vehicle to
        // confirm it.
        if (gatt?.writeCharacteristic(characteristic) == true)
            listener.onWrite()
        else
            listener.onStateChanged("Write refused")
    }

    private fun connect() {
        // Without an address or an adapter this returns silently, and the pending command stays
        // queued.
        val target = address ?: return
        val device = bluetoothManager.adapter?.getRemoteDevice(target) ?: return
        listener.onDeviceFound()
        listener.onStateChanged("Connecting")
        // Any earlier connection is closed first so only one GATT client stays open. With
        // autoConnect false, this is a direct connect attempt.
        gatt?.close()
        gatt = device.connectGatt(context, false, gattCallback)
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            main.post {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    listener.onStateChanged("Connected")
                    // Notifications are set up later, in onServicesDiscovered.
                    gatt.discoverServices()
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // After a drop, the next writeCommand reconnects.
                    connected = false
                    listener.onStateChanged("Disconnected")
                    listener.onConnected(false)
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            main.post {
                val report = gatt.getService(VEHICLE_SERVICE)?.getCharacteristic(REPORT_CHARACTERISTIC)
                    ?: return@post listener.onStateChanged("Not a Carnot vehicle")
                gatt.setCharacteristicNotification(report, true)
                connected = true
                listener.onConnected(true)
                pendingCommand?.let {
                    // Cleared before the call, so a command that writeCommand queues again is kept
                    // rather than wiped afterwards.
                    pendingCommand = null
                    writeCommand(it)
                }
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            main.post {
                // Only the report characteristic reaches the listener; other notifications are
                // dropped.
                if (characteristic.uuid == REPORT_CHARACTERISTIC)
                    listener.onCharacteristicChanged(value)
            }
        }
    }
}
