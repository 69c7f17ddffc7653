/*
 * Each instance drives one lock from scan to command. connect() reuses a device found earlier, or
 * scans for one whose advertised name equals the stored key, and then opens a GATT link. The link
 * counts as connected only after service discovery finds the status characteristic and turns on
 * its notifications. write() parks one frame in pendingCommand while not connected and starts
 * connecting; onServicesDiscovered writes that frame once connected. The GATT callbacks post their
 * work to the main thread, where connected and pendingCommand are changed and the listener is
 * told.
 */
package com.weldevel.app.cycleActive.service

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

/**
 * Talks to a cycle's lock over Bluetooth LE. The lock advertises under its key; commands are
 * written to its command characteristic and it reports its two-character status ("10" locked,
 * "11" unlocked) on the status characteristic.
 */
class CycleBLEHelper(private val context: Context, private val listener: BLEEventListener) {

    /**
     * Progress in onConnectionStateChanged runs 10, 50, 80, 100, and 0 on a drop. The state is
     * null when discovery fails or the device lacks the lock's service.
     */
    interface BLEEventListener {
        fun onConnected()
        fun onDisconnected()
        fun onStatusReceived(message: String)
        fun onCommandReceived(status: String)
        fun onConnectionStateChanged(state: Int?, progressValue: Int?, message: String?)
    }

    companion object {
        val LOCK_SERVICE: UUID = UUID.fromString("0000c1c0-0000-1000-8000-00805f9b34fb")
        val COMMAND_CHARACTERISTIC: UUID = UUID.fromString("0000c1c1-0000-1000-8000-00805f9b34fb")
        val STATUS_CHARACTERISTIC: UUID = UUID.fromString("0000c1c2-0000-1000-8000-00805f9b34fb")
        /**
         * fetchStatus() and unlock() write these frames as they are, without the otp.
         */
        val FETCH_STATUS = byteArrayOf(0x05, 0x02)
        val UNLOCK = byteArrayOf(0x05, 0x03)
    }

    private var otp: String? = null
    private var key: String? = null
    /**
     * The first scan match. disconnect() keeps it, so later connects skip the scan.
     */
    private var device: BluetoothDevice? = null
    private var gatt: BluetoothGatt? = null
    private var connected = false
    /**
     * Holds one frame only; a newer parked write replaces an older one.
     */
    private var pendingCommand: ByteArray? = null

    // Bluetooth answers on its own threads; the listener is told on the main thread.
    private val main = Handler(Looper.getMainLooper())

    /**
     * Null where the device has no Bluetooth, and the safe calls then start no scan.
     */
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()

    fun setup(otp: String?, key: String?) {
        this.otp = otp
        this.key = key
    }

    fun getBleDevice(): BluetoothDevice? = device

    fun isConnected() = connected

    fun connect() {
        listener.onConnectionStateChanged(BluetoothProfile.STATE_CONNECTING, 10, "Looking for the cycle")
        val found = device
        if (found != null) {
            connectTo(found)
            return
        }
        adapter?.bluetoothLeScanner?.startScan(object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                // The advertised name must equal key exactly. Results arriving after the first
                // match are ignored.
                if (device != null || result.device.name != key) return
                adapter?.bluetoothLeScanner?.stopScan(this)
                device = result.device
                connectTo(result.device)
            }
        })
    }

    private fun connectTo(target: BluetoothDevice) {
        listener.onConnectionStateChanged(BluetoothProfile.STATE_CONNECTING, 50, "Connecting to the cycle")
        // Closes any earlier link first, so only one GATT connection is open.
        gatt?.close()
        gatt = target.connectGatt(context, false, gattCallback)
    }

    fun disconnect() {
        gatt?.disconnect()
        gatt?.close()
        gatt = null
        // Only a live connection reports onDisconnected, so a second call, or one made before
        // connecting, tells the listener nothing.
        if (connected) {
            connected = false
            listener.onDisconnected()
        }
    }

    /** Sends the frame with the ride's otp in bytes 9..14 and the no-expiry flag in byte 15. */
    fun sendCommand(otp: String?, key: String?, value: ByteArray, withoutExpiry: Boolean) {
        // Null arguments keep the stored otp and key, and the values used are stored for later
        // connects.
        setup(otp ?: this.otp, key ?: this.key)
        // value must be at least 16 bytes long. The copy leaves the caller's array unchanged.
        val frame = value.copyOf()
        // At most six characters are written, each as its character code; for example '4' becomes
        // 52. A null otp leaves those bytes as they were in value.
        this.otp?.take(6)?.forEachIndexed { index, char -> frame[index + 9] = char.code.toByte() }
        frame[15] = if (withoutExpiry) 1 else 0
        write(frame)
    }

    fun fetchStatus() = write(FETCH_STATUS)

    fun unlock() = write(UNLOCK)

    fun clearPending() {
        pendingCommand = null
    }

    // Written now when connected; otherwise kept and written once the lock is connected.
    private fun write(frame: ByteArray) {
        val characteristic = gatt?.getService(LOCK_SERVICE)?.getCharacteristic(COMMAND_CHARACTERISTIC)
        // Until discovery succeeds the frame is parked, and connect() scans only when no device is
        // known yet.
        if (!connected || characteristic == null) {
            pendingCommand = frame
            connect()
            return
        }
        characteristic.value = frame
        // A refused write is reported at once; an accepted one reports later in
        // onCharacteristicWrite.
        if (gatt?.writeCharacteristic(characteristic) != true)
            listener.onCommandReceived("Command failed")
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            main.post {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    listener.onConnectionStateChanged(newState, 80, "Connected, reading the lock")
                    // connected stays false until discovery finishes.
                    gatt.discoverServices()
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    connected = false
                    listener.onConnectionStateChanged(newState, 0, "Disconnected from the cycle")
                    listener.onDisconnected()
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            main.post {
                val statusCharacteristic = gatt.getService(LOCK_SERVICE)?.getCharacteristic(STATUS_CHARACTERISTIC)
                // On failure the link stays open, connected stays false and a parked frame stays
                // parked.
                if (status != BluetoothGatt.GATT_SUCCESS || statusCharacteristic == null) {
                    listener.onConnectionStateChanged(null, 0, "This is not the cycle's lock")
                    return@post
                }
                gatt.setCharacteristicNotification(statusCharacteristic, true)
                connected = true
                listener.onConnectionStateChanged(BluetoothProfile.STATE_CONNECTED, 100, "Connected to the cycle")
                listener.onConnected()
                // The frame is cleared before writing, so it goes out once.
                pendingCommand?.let {
                    pendingCommand = null
                    write(it)
                }
            }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            main.post {
                listener.onCommandReceived(if (status == BluetoothGatt.GATT_SUCCESS) "Command sent" else "Command failed")
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            main.post {
                // Kotlin decodes the bytes as UTF-8; for example 0x31 0x31 gives "11".
                if (characteristic.uuid == STATUS_CHARACTERISTIC)
                    listener.onStatusReceived(String(value))
            }
        }
    }
}
