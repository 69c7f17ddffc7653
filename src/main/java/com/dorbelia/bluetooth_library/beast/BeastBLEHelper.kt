/*
 * Adapts the shared GATT link to one kind of vehicle. It supplies the service and characteristic
 * ids and the status request frame, and builds the authentication frame. It also turns the link's
 * hooks into listener events. Authentication is queued ahead of other commands and reported as
 * authenticated or failed rather than as a write result. Status frames of at least 20 bytes are
 * decoded into the status type and routed by whether they were requested.
 */
package com.dorbelia.bluetooth_library.beast

import android.bluetooth.BluetoothManager
import android.content.Context
import com.dorbelia.bluetooth_library.service.BleConnection
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/** What a Beast vehicle reports: lock, secure and knob states, GPS fix and position. */
data class BeastBikeStatus(
    val lockState: Int = -1,
    val secureState: Int = 0,
    val knobState: Int = 0,
    val gpsStatus: Int = 0,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0
)

enum class KnobStatus { IGNITION_ON, HANDLE_LOCK, HANDLE_UNLOCK, ERROR }

/**
 * Talks to a Beast vehicle: once connected and given the ride's auth key and code, it
 * authenticates with them, then writes the service's frames and reports the vehicle's answer to
 * each, and its status.
 */
class BeastBLEHelper(
    context: Context,
    private val listener: BLEEventListener,
    bluetoothManager: BluetoothManager
) : BleConnection(context, bluetoothManager) {

    interface BLEEventListener {
        fun onWriteSuccess(action: String)
        fun onWriteFailure(action: String)
        fun onConnected()
        fun onDisconnected()
        fun onConnectionError()
        fun onConnectionStateChanged(state: String)
        fun onBikeStatus(status: BeastBikeStatus)
        fun onBikeStatusWithLock(status: BeastBikeStatus)
        fun onAuthenticated()
        fun onAuthenticationFailed()
    }

    /**
     * A frame's first byte is an action's ordinal plus one, e.g. actionStatus (ordinal 2) goes out
     * as 3 and actionAuthenticate as 4, so reordering the constants changes the bytes sent.
     */
    enum class ActionType { actionLock, actionUnlock, actionStatus, actionAuthenticate }

    override val serviceUuid = SERVICE
    override val commandUuid = COMMAND
    override val statusUuid = STATUS
    override val statusRequest = byteArrayOf((ActionType.actionStatus.ordinal + 1).toByte())

    /**
     * Read only by setAuthCode, so setAuthKey must come first; otherwise the text "null" ends up
     * in the frame.
     */
    private var authKey: String? = null

    fun setAuthKey(key: String) {
        authKey = key
    }

    fun setAuthCode(code: String) {
        // E.g. key k1 and code 42 give the bytes of "k1&&&42", after the leading action byte 4.
        val credentials = "$authKey&&&$code".toByteArray()
        // writeFirst puts it ahead of queued commands and sends it at once if the link is ready,
        // otherwise once it is.
        writeFirst(byteArrayOf((ActionType.actionAuthenticate.ordinal + 1).toByte()) + credentials, AUTHENTICATE)
    }

    fun clearPendingCommand() = clearQueue()

    fun destroy() = disconnect()

    /**
     * Every state string is forwarded; the two matched here are the strings BleConnection raises
     * on disconnect.
     */
    override fun onConnectionState(state: String) {
        listener.onConnectionStateChanged(state)
        when (state) {
            "DISCONNECTED" -> listener.onDisconnected()
            "Connection error" -> listener.onConnectionError()
        }
    }

    override fun onReady() = listener.onConnected()

    /**
     * The authentication tag is checked first so its outcome never reaches onWriteSuccess or
     * onWriteFailure.
     */
    override fun onWritten(tag: String, success: Boolean) = when {
        tag == AUTHENTICATE -> if (success) listener.onAuthenticated() else listener.onAuthenticationFailed()
        success -> listener.onWriteSuccess(tag)
        else -> listener.onWriteFailure(tag)
    }

    // Status frame: lock, secure, knob and GPS states in bytes 0..3, then latitude and longitude
    // as little-endian doubles.
    override fun onStatus(value: ByteArray, requested: Boolean) {
        // Shorter frames are ignored: four state bytes plus two 8-byte doubles need 20. Two-byte
        // answer frames never get here, since BleConnection consumes them.
        if (value.size < 20) return
        // The buffer view starts at byte 4, so the two reads take bytes 4-11 as latitude and 12-19
        // as longitude.
        val position = ByteBuffer.wrap(value, 4, 16).order(ByteOrder.LITTLE_ENDIAN)
        // Bytes are signed, so a state above 127 arrives negative.
        val status = BeastBikeStatus(value[0].toInt(), value[1].toInt(), value[2].toInt(), value[3].toInt(),
            position.double, position.double)
        // A frame received while a status request is pending goes to onBikeStatusWithLock, any
        // other to onBikeStatus.
        if (requested) listener.onBikeStatusWithLock(status) else listener.onBikeStatus(status)
    }

    companion object {
        val SERVICE: UUID = UUID.fromString("0000be00-0000-1000-8000-00805f9b34fb")
        val COMMAND: UUID = UUID.fromString("0000be01-0000-1000-8000-00805f9b34fb")
        val STATUS: UUID = UUID.fromString("0000be02-0000-1000-8000-00805f9b34fb")
        const val AUTHENTICATE = "authenticate"
    }
}
