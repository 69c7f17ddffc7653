/*
 * Adapts the shared GATT link to a box that needs a session frame before commands. The frame is
 * built from a key and a token and queued first once both are set, in either order. Its write
 * outcome is never reported. Other write results and status frames go to the listener.
 */
package com.dorbelia.bluetooth_library.invers

import android.bluetooth.BluetoothManager
import android.content.Context
import com.dorbelia.bluetooth_library.service.BleConnection
import java.util.UUID

/** The lock state an Invers box reports: 1 locked, 2 unlocked. */
data class InversBikeStatus(val lockState: Int = 0)

/**
 * Talks to an Invers box: once connected and given the ride's key and token, it opens the session
 * with them, then writes the service's command codes and reports the box's answer to each, and
 * its lock state.
 */
class InversBLEHelper(
    context: Context,
    private val bleEventListener: BLEEventListener,
    bluetoothManager: BluetoothManager
) : BleConnection(context, bluetoothManager) {

    interface BLEEventListener {
        fun notifyWriteSuccess(action: String)
        fun notifyWriteFailure(action: String)
        fun onConnected()
        fun onBluetoothTurnedOn()
        fun onBluetoothDeny()
        fun onConnectionStatus(status: String)
        fun onLockStatus(status: InversBikeStatus)
        fun onLiveLockStatus(status: InversBikeStatus)
    }

    override val serviceUuid = SERVICE
    override val commandUuid = COMMAND
    override val statusUuid = STATUS
    /**
     * The status request is the frame InversRideService builds for code 0.
     */
    override val statusRequest: ByteArray = InversRideService.commandToByteArray(0)

    private var key: String? = null
    private var token: String? = null

    /**
     * Either setter may come first; the session is sent once both values are present, and setting
     * either again queues another session frame.
     */
    fun setKey(key: String) {
        this.key = key
        openSession()
    }

    fun setToken(token: String) {
        this.token = token
        openSession()
    }

    private fun openSession() {
        // Each return inside the template leaves openSession while that value is still null, so
        // nothing is queued until both are known.
        writeFirst("${key ?: return}&&&${token ?: return}".toByteArray(), SESSION)
    }

    fun clearCommandQueue() = clearQueue()

    fun release() = disconnect()

    override fun onConnectionState(state: String) = bleEventListener.onConnectionStatus(state)

    override fun onReady() = bleEventListener.onConnected()

    override fun onWritten(tag: String, success: Boolean) {
        // Session writes are silent: neither success nor failure reaches the listener.
        if (tag == SESSION) return
        if (success) bleEventListener.notifyWriteSuccess(tag) else bleEventListener.notifyWriteFailure(tag)
    }

    override fun onStatus(value: ByteArray, requested: Boolean) {
        // Only the first byte counts; an empty frame reads as 0, which is neither locked nor
        // unlocked.
        val status = InversBikeStatus(value.firstOrNull()?.toInt() ?: 0)
        if (requested) bleEventListener.onLockStatus(status) else bleEventListener.onLiveLockStatus(status)
    }

    companion object {
        val SERVICE: UUID = UUID.fromString("0000fb00-0000-1000-8000-00805f9b34fb")
        val COMMAND: UUID = UUID.fromString("0000fb01-0000-1000-8000-00805f9b34fb")
        val STATUS: UUID = UUID.fromString("0000fb02-0000-1000-8000-00805f9b34fb")
        const val SESSION = "session"
    }
}
