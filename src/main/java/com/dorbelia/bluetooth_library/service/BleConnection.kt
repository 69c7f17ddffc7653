/*
 * Holds one GATT client and its link state, which is touched only on the main thread. connect or
 * reconnect opens the client, and service discovery marks the link ready and starts draining the
 * queue. Each write completion pops the queue head and starts the next, so at most one write is in
 * flight. Subclasses supply the ids, the status request and four hooks that receive every outcome.
 */
package com.dorbelia.bluetooth_library.service

import android.bluetooth.BluetoothDevice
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
 * A GATT link to one vehicle: commands are queued by tag and written one at a time to the
 * vehicle's command characteristic once it is connected; what it reports on its status
 * characteristic is handed on. A written command's outcome is the vehicle's answer to it (a
 * two-byte frame: the code in the command's first byte, then 1 when carried out), handed to the
 * waiting command with that code; a status request's is the write. Clearing the queue, as a timed
 * out command does, also stops the written commands from waiting.
 * Callbacks arrive on the main thread.
 */
abstract class BleConnection(private val context: Context, private val bluetoothManager: BluetoothManager) {

    class BleDevice(val bluetoothDevice: BluetoothDevice)

    /**
     * Set by connect and kept across reconnect and disconnect, so reconnect can reopen the same
     * device.
     */
    var device: BleDevice? = null
        private set
    private var gatt: BluetoothGatt? = null
    private var connected = false
    /**
     * Pending (tag, frame) pairs. The head stays queued while its write is in flight and is
     * removed when the write completes or cannot start.
     */
    private val queue = ArrayDeque<Pair<String, ByteArray>>()
    /**
     * Successfully written commands, keyed by their first byte, waiting for the vehicle's answer;
     * the oldest with a matching byte is served first.
     */
    private val awaitingAnswer = ArrayDeque<Pair<String, Byte>>()
    /**
     * Set when a status request is written and cleared by the next non-answer frame; it tells
     * onStatus whether that frame was asked for.
     */
    private var awaitingStatus = false
    /**
     * Blocks a second write while one is in flight.
     */
    private var writing = false
    private val main = Handler(Looper.getMainLooper())

    protected abstract val serviceUuid: UUID
    protected abstract val commandUuid: UUID
    protected abstract val statusUuid: UUID
    protected abstract val statusRequest: ByteArray

    protected abstract fun onConnectionState(state: String)
    protected abstract fun onReady()
    protected abstract fun onWritten(tag: String, success: Boolean)
    protected abstract fun onStatus(value: ByteArray, requested: Boolean)

    /**
     * False when the device has no Bluetooth adapter.
     */
    fun isBluetoothEnabled() = bluetoothManager.adapter?.isEnabled == true

    fun isConnected() = connected

    fun getBleDevice() = device

    fun connect(mac: String, autoConnect: Boolean = false) {
        // Without an adapter nothing happens and device keeps its old value.
        val adapter = bluetoothManager.adapter ?: return
        device = BleDevice(adapter.getRemoteDevice(mac))
        reconnect(autoConnect)
    }

    fun reconnect(autoConnect: Boolean) {
        val target = device ?: return
        if (!isBluetoothEnabled()) return
        // Closes any previous client first so only one is open. Queued commands survive to go out
        // after reconnection, while written ones awaiting answers are dropped.
        gatt?.close()
        connected = false
        writing = false
        awaitingAnswer.clear()
        onConnectionState("CONNECTING")
        gatt = target.bluetoothDevice.connectGatt(context, autoConnect, callback)
    }

    /**
     * The frame is always queued. It is sent now if the link is ready. Otherwise it waits while a
     * link is opened to a different mac or, when there is no client, to the current device. With a
     * client already opening, it simply waits for discovery.
     */
    fun writeCommand(mac: String?, frame: ByteArray, tag: String) {
        queue.addLast(tag to frame)
        when {
            connected -> writeNext()
            mac != null && device?.bluetoothDevice?.address != mac -> connect(mac)
            gatt == null -> reconnect(false)
        }
    }

    /** Queues a frame ahead of the others, as a session or authentication frame must go first. */
    protected fun writeFirst(frame: ByteArray, tag: String) {
        queue.addFirst(tag to frame)
        if (connected) writeNext()
    }

    /**
     * Status requests carry their own tag, so their outcome is the write result rather than an
     * answer frame.
     */
    fun readStatus(mac: String) = writeCommand(mac, statusRequest, READ_STATUS)

    fun clearQueue() {
        // A write already in flight is not cancelled.
        queue.clear()
        awaitingAnswer.clear()
    }

    fun disconnect() {
        // The state is raised here only if the link was ready, since a closed client delivers no
        // further callbacks.
        gatt?.disconnect()
        gatt?.close()
        gatt = null
        if (connected) {
            connected = false
            onConnectionState("DISCONNECTED")
        }
    }

    private fun writeNext() {
        if (writing) return
        // The head is read, not removed, so the write callback can pop and report it.
        val (tag, frame) = queue.firstOrNull() ?: return
        val characteristic = gatt?.getService(serviceUuid)?.getCharacteristic(commandUuid)
        if (tag == READ_STATUS) awaitingStatus = true
        characteristic?.value = frame
        writing = true
        // If the characteristic is missing or the write cannot start, the head is reported failed
        // at once and the next is tried. E.g. three queued frames with no command characteristic
        // yield three failures in a row.
        if (characteristic == null || gatt?.writeCharacteristic(characteristic) != true) {
            writing = false
            queue.removeFirstOrNull()
            onWritten(tag, false)
            writeNext()
        }
    }

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // GATT callbacks arrive off the main thread; posting keeps every state change on the
            // main looper.
            main.post {
                when (newState) {
                    // Connected is not yet ready, because characteristics exist only after
                    // discovery, so connected stays false until then.
                    BluetoothProfile.STATE_CONNECTED -> gatt.discoverServices()
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        connected = false
                        // A clean status reports DISCONNECTED and any other status "Connection
                        // error"; writing is reset only by the next reconnect.
                        onConnectionState(if (status == BluetoothGatt.GATT_SUCCESS) "DISCONNECTED" else "Connection error")
                    }
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            main.post {
                val statusCharacteristic = gatt.getService(serviceUuid)?.getCharacteristic(statusUuid)
                    ?: return@post onConnectionState("Connection failure")
                gatt.setCharacteristicNotification(statusCharacteristic, true)
                connected = true
                onConnectionState("CONNECTED")
                onReady()
                writeNext()
            }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            main.post {
                writing = false
                val (tag, frame) = queue.removeFirstOrNull() ?: return@post
                val written = status == BluetoothGatt.GATT_SUCCESS
                // A successful command write waits for its answer, keyed by its first byte. A
                // failed write, or any status request, is reported now with the write result.
                if (written && tag != READ_STATUS) awaitingAnswer.addLast(tag to frame[0]) else onWritten(tag, written)
                writeNext()
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            main.post {
                if (characteristic.uuid != statusUuid) return@post
                // Two-byte frames are answers, matched to the oldest waiting command with the same
                // first byte and successful only when the second byte is 1. E.g. a written frame
                // starting 0x05 and answer 05 01 reports that tag as done. An unmatched answer is
                // dropped.
                if (value.size == ANSWER_SIZE) {
                    val waiting = awaitingAnswer.firstOrNull { it.second == value[0] } ?: return@post
                    awaitingAnswer.remove(waiting)
                    onWritten(waiting.first, value[1].toInt() == 1)
                    return@post
                }
                // Any other frame is status, flagged as requested if a status request was written
                // since the last status frame.
                onStatus(value, awaitingStatus)
                awaitingStatus = false
            }
        }
    }

    companion object {
        const val READ_STATUS = "read_status"
        const val ANSWER_SIZE = 2
    }
}
