/*
 * Runs a Bluetooth LE session with one vehicle as an Android service, driven by start intents that
 * carry a NotificationAction and an optional OTP. onStartCommand makes sure a BeastBLEHelper
 * exists and is connected to the ride's MAC address, then sends lock, unlock or status-read writes
 * through execute. execute holds an action back while Bluetooth is off and runs it when a
 * BLUETOOTH_TURNED_ON intent arrives. Results come back through bleEventListener and are published
 * into companion-object LiveData that the UI observes. Each write sets pendingAction and arms a
 * 10-second timer; if no callback clears pendingAction first, the timer reports the write as
 * failed.
 */
package com.dorbelia.bluetooth_library.beast

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import androidx.lifecycle.MutableLiveData
import com.dorbelia.bluetooth_library.service.BLUETOOTH_STATE
import com.dorbelia.bluetooth_library.service.BaseRideService
import com.dorbelia.bluetooth_library.service.RideServiceDetails
import com.google.android.gms.maps.model.LatLng
import com.weldevel.app.utils.SingleLiveEvent

open class BeastRideService : BaseRideService() {

    /**
     * Sent as the KEY_ACTION extra and dispatched in onStartCommand; LOCATE_BIKE does nothing, and
     * FETCH_ODOMETER_DATA does the same status read as FETCH_BIKE_STATUS.
     */
    enum class NotificationAction {
        CLOSE, UNLOCK, LOCK, TRUNK_OPEN,
        BLUETOOTH_TURNED_ON, BLUETOOTH_DENIED,
        FETCH_BIKE_STATUS, LOCATE_BIKE, CONNECT,
        FETCH_ODOMETER_DATA
    }

    /**
     * Created in onCreate when a ride is already set, otherwise created on demand in
     * onStartCommand.
     */
    var bleHelper: BeastBLEHelper? = null
    var retryCount = 0
    /**
     * Name of the command whose outcome is awaited; it is cleared by a matching success or failure
     * callback or by the timeout.
     */
    var pendingAction: String? = null
    var currentStatus = "00"
    /**
     * Milliseconds, so each write gets 10 seconds before it counts as failed.
     */
    val WRITE_TIMEOUT = 10_000L

    /**
     * Turns the helper's callbacks into values on the companion LiveData streams.
     */
    val bleEventListener = object : BeastBLEHelper.BLEEventListener {
        override fun onWriteSuccess(action: String) {
            this@BeastRideService.onWriteSuccess(action)
            // The command is cleared only if it matches, so a late callback for an older command
            // does not end the wait for the current one.
            if (pendingAction == action) pendingAction = null
        }

        override fun onWriteFailure(action: String) {
            this@BeastRideService.onWriteFailure(action)
            if (pendingAction == action) pendingAction = null
        }

        override fun onConnected() {
            log()
            retryCount = 0
            // With neither a ride nor an OTP there are no credentials to load, so the link is only
            // marked connected.
            if (ride == null && otp == null) {
                bleStatus.value = BLUETOOTH_STATE.CONNECTED
                return
            }
            // The credentials are either the OTP or the ride's key and code, joined by "&&&"
            val data = otp ?: "${ride?.authKey}&&&${ride?.authCode}"
            // For example, "abc&&&123" gives key "abc" and code "123"; text without the separator
            // gives one part, so no credentials are set but the status still becomes CONNECTED.
            val parts = data.split("&&&")
            if (parts.size > 1) {
                bleHelper?.setAuthKey(parts[0])
                bleHelper?.setAuthCode(parts[1])
            }
            bleStatus.value = BLUETOOTH_STATE.CONNECTED
        }

        override fun onDisconnected() {
            log()
            // A dropped link also ends any BLE action the UI is waiting on.
            bleActionCompleted.value = true
            bleStatus.value = BLUETOOTH_STATE.DISCONNECTED
            showForegroundNotification()
        }

        override fun onConnectionError() {
            log()
        }

        override fun onConnectionStateChanged(state: String) {
            log()
            // The helper reports states as text. All three failure texts count as DISCONNECTED,
            // and an unrecognised text leaves bleStatus unchanged but still refreshes the
            // notification.
            val mapped = when (state) {
                "CONNECTED" -> BLUETOOTH_STATE.CONNECTED
                "DISCONNECTED" -> BLUETOOTH_STATE.DISCONNECTED
                "CONNECTING" -> BLUETOOTH_STATE.CONNECTING
                "DISCONNECTING" -> BLUETOOTH_STATE.DISCONNECTING
                "Connection failure" -> BLUETOOTH_STATE.DISCONNECTED
                "Connection error" -> BLUETOOTH_STATE.DISCONNECTED
                "Final Disconnect" -> BLUETOOTH_STATE.DISCONNECTED
                else -> BLUETOOTH_STATE.UNKNOWN
            }
            if (mapped != BLUETOOTH_STATE.UNKNOWN) bleStatus.value = mapped
            showForegroundNotification()
        }

        override fun onBikeStatus(status: BeastBikeStatus) {
            bikeStatus.value = status
            // The order of the checks matters: lockState 0 with secureState 1 gives LOCK_SECURE,
            // lockState 0 with secureState 0 gives LOCK, and a lockState of 2 gives ERROR.
            lockStatus.value = when {
                status.lockState == 0 && status.secureState == 1 -> BikeStatus.LOCK_SECURE
                status.lockState == 1 -> BikeStatus.UNLOCK
                status.lockState == 0 -> BikeStatus.LOCK
                else -> {
                    log(); BikeStatus.ERROR
                }
            }
            // Only knob codes 1 to 3 are recognised; any other code becomes ERROR.
            val knob = when (status.knobState) {
                1 -> KnobStatus.IGNITION_ON
                2 -> KnobStatus.HANDLE_LOCK
                3 -> KnobStatus.HANDLE_UNLOCK
                else -> KnobStatus.ERROR
            }
            log()
            knobStatus.value = knob
            lastBikeStatus = status
            liveLocationMarker.value = LatLng(status.latitude, status.longitude)
            liveGPSStatus.value = status.gpsStatus
        }

        // Uses the same lock mapping but also emits the one-shot liveBikeLockState, except in the
        // ERROR case.
        override fun onBikeStatusWithLock(status: BeastBikeStatus) {
            bikeStatus.value = status
            when {
                status.lockState == 0 && status.secureState == 1 -> {
                    lockStatus.value = BikeStatus.LOCK_SECURE
                    liveBikeLockState.value = BikeStatus.LOCK_SECURE
                }
                status.lockState == 1 -> {
                    lockStatus.value = BikeStatus.UNLOCK
                    liveBikeLockState.value = BikeStatus.UNLOCK
                }
                status.lockState == 0 -> {
                    lockStatus.value = BikeStatus.LOCK
                    liveBikeLockState.value = BikeStatus.LOCK
                }
                else -> {
                    log(); lockStatus.value = BikeStatus.ERROR
                }
            }
            lastBikeStatus = status
            // This resolves to the listener's own onWriteSuccess, so it emits read_status and
            // clears a waiting status read, which turns the later timeout into a no-op.
            onWriteSuccess(read_status)
            liveLocationMarker.value = LatLng(status.latitude, status.longitude)
            liveGPSStatus.value = status.gpsStatus
        }

        override fun onAuthenticated() {
            bleStatus.value = BLUETOOTH_STATE.AUTHENTICATED
        }

        override fun onAuthenticationFailed() {
            bleStatus.value = BLUETOOTH_STATE.AUTHENTICATION_FAILED
        }
    }

    /**
     * Connecting here needs the static ride, which buildIntent sets before the service starts;
     * without a ride, setup waits for onStartCommand.
     */
    override fun onCreate() {
        super.onCreate()
        val r = ride ?: return
        val bt = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bleHelper = BeastBLEHelper(this, bleEventListener, bt)
        r.macAddress?.let { bleHelper?.connect(it) }
        bleHelper?.let {
            if (it.isBluetoothEnabled()) {
                // A reconnect is tried only when Bluetooth is on and the helper already has a
                // device.
                it.device?.let { _ -> it.reconnect(false) }
            }
        }
    }

    override fun onDestroy() {
        bleHelper?.destroy()
        super.onDestroy()
    }

    /**
     * Runs the held action once and drops it; with nothing held, it just reconnects to the known
     * device.
     */
    fun onBluetoothTurnedOn() {
        pendingBLEAction?.let {
            it.action()
            pendingBLEAction = null
        } ?: run {
            if (bleHelper?.device != null) bleHelper?.reconnect(false)
        }
    }

    fun onBluetoothDeny() {
        onFailPendingMessages()
    }

    /**
     * The frame's first byte is the action's ordinal plus one, so if actionLock were the first
     * constant the byte would be 1.
     */
    private fun lockViaBLE() {
        pendingAction = lock_command
        execute {
            // Inside execute, so while Bluetooth is off this whole block, including the write and
            // its timeout, runs only later.
            bleActionCompleted.value = false
            bleHelper?.let {
                val mac = ride?.macAddress
                val frame = commandToByteArray(BeastBLEHelper.ActionType.actionLock.ordinal + 1)
                it.writeCommand(mac, frame, lock_command)
            }
            // The timeout is armed only after the write has been issued.
            awaitSuccess(lock_command)
        }
    }

    private fun unlockViaBLE() {
        pendingAction = unlock_command
        execute {
            bleActionCompleted.value = false
            bleHelper?.let {
                val mac = ride?.macAddress
                val frame = commandToByteArray(BeastBLEHelper.ActionType.actionUnlock.ordinal + 1)
                it.writeCommand(mac, frame, unlock_command)
            }
            awaitSuccess(unlock_command)
        }
    }

    private fun openTrunkViaBLE() {
        bleActionCompleted.value = false
    }

    private fun readBikeStatus() {
        // Unlike lock and unlock, the flag is reset at once, even if the read is held back.
        bleActionCompleted.value = false
        execute {
            log()
            ride?.macAddress?.let { bleHelper?.readStatus(it) }
            awaitSuccess(read_status)
        }
    }

    // Runs the action now if Bluetooth is on, otherwise keeps it until Bluetooth is turned on
    fun execute(action: () -> Unit?) {
        // A missing helper counts the same as Bluetooth being off, so the action is held back.
        bleHelper?.takeIf { it.isBluetoothEnabled() }?.let {
            // The return leaves execute itself, so the request to turn Bluetooth on is skipped.
            action()
            return
        }
        // Only one action is held; a second call while Bluetooth is off replaces the first.
        pendingBLEAction = PendingBLEAction(action)
        bluetoothTurnOnRequestEvent.value = true
    }

    /**
     * Success is seen only when a callback clears pendingAction before WRITE_TIMEOUT runs out.
     */
    private fun awaitSuccess(action: String) {
        pendingAction = action
        startTimer(WRITE_TIMEOUT) { onFailPendingMessages() }
    }

    private var timeoutHandler: Handler? = null

    private fun startTimer(timeout: Long, timeOutAction: () -> Unit) {
        // Handler() binds to the calling thread's looper, so the timeout fires on the thread that
        // started the action. A new wait replaces the timeout of the one before it.
        timeoutHandler?.removeCallbacksAndMessages(null)
        timeoutHandler = Handler().apply { postDelayed(timeOutAction, timeout) }
    }

    /**
     * Does nothing when nothing is pending, so a timeout that fires after a success has no effect.
     */
    fun onFailPendingMessages() {
        pendingAction?.let {
            onWriteFailure(it)
            pendingAction = null
            bleHelper?.clearPendingCommand()
        }
    }

    /**
     * Builds a 77-byte frame with the command in byte 0 and 76 zero bytes after it; for example, 2
     * gives [2, 0, …, 0]. Values above 127 wrap through toByte, so 130 becomes -126.
     */
    fun commandToByteArray(command: Int): ByteArray {
        val data = ByteArray(1 + 76)
        for (i in data.indices) data[i] = if (i == 0) command.toByte() else 0
        return data
    }

    private fun connectActive() {
        bleHelper?.reconnect(false)
    }

    /**
     * The OTP extra is stored before anything else, so onConnected can use it for this connection.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.extras?.get(KEY_ACTION)
        intent?.extras?.getString(KEY_OTP)?.let { otp = it }

        when {
            // CLOSE clears the ride, reports DISCONNECTED and returns before any dispatch.
            action == NotificationAction.CLOSE -> {
                stopSelf()
                ride = null
                bleStatus.value = BLUETOOTH_STATE.DISCONNECTED
                return super.onStartCommand(intent, flags, startId)
            }
            // Without a ride there is no MAC address to connect to, so the intent is ignored.
            ride == null -> return super.onStartCommand(intent, flags, startId)
            else -> {
                if (bleHelper == null) {
                    bleHelper = BeastBLEHelper(this, bleEventListener,
                        getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager)
                }
                // Connects again when the helper has no device or its device has another address.
                // The second argument is true only for a plain start without an action.
                if (bleHelper?.device == null ||
                    bleHelper?.device?.bluetoothDevice?.address != ride?.macAddress) {
                    ride?.macAddress?.let { mac ->
                        bleHelper?.connect(mac, action == null)
                    }
                } else {
                    // For a plain start with the right device already set, reconnects only if the
                    // link is down.
                    if (action == null && bleHelper?.isConnected() != true) {
                        bleHelper?.reconnect(false)
                    }
                }
            }
        }

        when (action) {
            NotificationAction.UNLOCK -> unlockViaBLE()
            NotificationAction.LOCK -> lockViaBLE()
            NotificationAction.TRUNK_OPEN -> openTrunkViaBLE()
            NotificationAction.LOCATE_BIKE -> {}
            NotificationAction.FETCH_BIKE_STATUS -> readBikeStatus()
            NotificationAction.FETCH_ODOMETER_DATA -> readBikeStatus()
            NotificationAction.BLUETOOTH_TURNED_ON -> onBluetoothTurnedOn()
            NotificationAction.BLUETOOTH_DENIED -> onBluetoothDeny()
            NotificationAction.CONNECT -> connectActive()
            NotificationAction.CLOSE -> {
                bleHelper?.disconnect()
                stopSelf()
                ride = null
            }
            else -> {}
        }

        // The notification is refreshed after every start that gets this far.
        showForegroundNotification()
        return super.onStartCommand(intent, flags, startId)
    }

    private fun showForegroundNotification(status: String? = null) {
        updateNotification()
    }

    /**
     * Binding is refused; clients use intents from buildIntent and the companion LiveData.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * One-shot stream that carries the command name, such as lock_command.
     */
    private fun onWriteSuccess(action: String) {
        writeSuccessStream.value = action
    }

    private fun onWriteFailure(action: String) {
        writeFailureStream.value = action
    }

    private fun log() {
    }

    /**
     * Holds the action that execute keeps back until Bluetooth is turned on.
     */
    class PendingBLEAction(val action: () -> Unit?)

    /**
     * Static state shared by every service instance and the UI, so it outlives a single run of the
     * service.
     */
    companion object {
        val KEY_ACTION = "action"
        val KEY_OTP = "otp"
        val bleActionCompleted = SingleLiveEvent<Boolean>()
        val bleStatus = MutableLiveData<BLUETOOTH_STATE>()
        val bluetoothTurnOnRequestEvent = SingleLiveEvent<Boolean>()
        var ride: RideServiceDetails? = null
        var otp: String? = null
        val bikeStatus = MutableLiveData<BeastBikeStatus>()
        val lockStatus = MutableLiveData<BikeStatus>()
        val knobStatus = MutableLiveData<KnobStatus>()
        val writeSuccessStream = SingleLiveEvent<String>()
        val writeFailureStream = SingleLiveEvent<String>()
        var liveBikeLockState = SingleLiveEvent<BikeStatus>()
        var lastBikeStatus = BeastBikeStatus()
        val liveLocationMarker = MutableLiveData<LatLng>()
        val liveGPSStatus = MutableLiveData<Int>()
        var pendingBLEAction: PendingBLEAction? = null
        /**
         * These names tie each write to its callbacks and to the values emitted on the success and
         * failure streams.
         */
        val lock_command = "cl_lock_and_immobilize"
        val unlock_command = "mobilize"
        val trunk_command = "trunk"
        val read_status = "read_status"

        fun buildIntent(context: Context, action: NotificationAction) =
            buildIntent(context, null, null, action)

        /**
         * The ride goes into a static field, not the intent, so it is set at once, and a null ride
         * keeps the previous one; the OTP and the action travel as extras.
         */
        fun buildIntent(context: Context, ride: RideServiceDetails?, otp: String?,
                        action: NotificationAction?): Intent {
            val intent = Intent(context, BeastRideService::class.java)
            ride?.let { this.ride = it }
            otp?.let { intent.putExtra(KEY_OTP, it) }
            action?.let { intent.putExtra(KEY_ACTION, it) }
            return intent
        }
    }
}
