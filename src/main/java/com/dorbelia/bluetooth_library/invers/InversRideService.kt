/*
 * An Android service that drives a bike lock over Bluetooth Low Energy through InversBLEHelper and
 * publishes connection state, lock state and command results through LiveData objects held in its
 * companion. Intents from buildIntent carry an optional action and OTP. onStartCommand creates or
 * reuses the helper, connects or reconnects to the ride's MAC address, then dispatches the action.
 * Commands go through execute, which runs them at once when Bluetooth is on, or else parks them in
 * the static pendingBLEAction until a BLUETOOTH_TURNED_ON intent arrives. awaitSuccess records the
 * awaited command name and arms a timeout that reports failure unless a matching write callback
 * clears the name first.
 */
package com.dorbelia.bluetooth_library.invers

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import androidx.lifecycle.MutableLiveData
import com.dorbelia.bluetooth_library.service.BaseRideService
import com.dorbelia.bluetooth_library.service.RideServiceDetails
import com.weldevel.app.utils.SingleLiveEvent
import java.nio.ByteBuffer
import java.nio.ByteOrder

open class InversRideService : BaseRideService() {

    /**
     * Stays null until onCreate or onStartCommand runs with a ride set, so every use goes through
     * a null-safe call.
     */
    private var bleHelper: InversBLEHelper? = null
    private var retryCount: Int = 0
    /**
     * Name of the command awaiting a write callback. If it is still set when the timeout fires or
     * Bluetooth is denied, that name is reported on writeFailureStream.
     */
    private var pendingAction: String? = null
    private var currentStatus: String = "00"
    /**
     * How long awaitSuccess waits, in milliseconds, before onFailPendingMessages runs.
     */
    private val writeTimeout: Long = 5_000L // 5 seconds

    /**
     * Turns helper callbacks into LiveData updates. Because these callbacks set .value, they must
     * arrive on the main thread.
     */
    private val bleEventListener = object : InversBLEHelper.BLEEventListener {
        override fun notifyWriteSuccess(action: String) {
            onWriteSuccess(action)
            // The wait is cleared only when the names match. A callback for another command leaves
            // the current wait in place, so its timeout still reports failure.
            if (getPendingAction() == action) clearPendingAction()
        }

        override fun notifyWriteFailure(action: String) {
            onWriteFailure(action)
            if (getPendingAction() == action) clearPendingAction()
        }

        override fun onConnected() {
            log()
            resetRetryCount()
            // With neither a ride nor an OTP there are no credentials to hand over, but the link
            // is still reported as connected.
            if (ride == null && otp == null) {
                bleStatus.value = 2
                return
            }
            // An OTP from the intent takes precedence over the ride's bleDetails. For example,
            // "a&&&b&&&c" splits into three parts, so the key becomes "b" and the token becomes
            // "c". With fewer than three parts, neither is set.
            val otpValue = otp ?: ride?.bleDetails
            otpValue?.let {
                val parts = it.split("&&&")
                if (parts.size > 2) {
                    bleHelper?.setToken(parts[2])
                    bleHelper?.setKey(parts[1])
                }
            }
            bleStatus.value = 2
        }

        override fun onBluetoothTurnedOn() {
            log()
            bleActionCompleted.value = true
            bleStatus.value = 0
            showForegroundNotification()
        }

        override fun onBluetoothDeny() {
            log()
        }

        override fun onConnectionStatus(status: String) {
            log()
            // bleStatus: 0 = disconnected, 1 = connecting, 2 = connected, 3 = disconnecting
            val mappedStatus = when (status) {
                "CONNECTED" -> 2
                "CONNECTING" -> 1
                "DISCONNECTING" -> 3
                "Connection error" -> 0
                "DISCONNECTED" -> 0
                "Connection failure" -> 0
                "Final Disconnect" -> 0
                else -> -1
            }
            // Unknown status strings map to -1 and leave bleStatus unchanged, but the notification
            // is still refreshed.
            if (mappedStatus != -1) bleStatus.value = mappedStatus
            showForegroundNotification()
        }

        override fun onLockStatus(status: InversBikeStatus) {
            // lockState 1 means locked and 2 means unlocked; any other value is an error.
            // lastBikeStatus is stored in every case.
            if (status.lockState == 1) {
                bikeStatus.value = BikeStatus.LOCK
            } else if (status.lockState == 2) {
                bikeStatus.value = BikeStatus.UNLOCK
            } else {
                log()
                bikeStatus.value = BikeStatus.ERROR
            }
            lastBikeStatus = status
        }

        // Unlike onLockStatus, this also updates liveBikeLockState. An error updates only
        // bikeStatus, so liveBikeLockState keeps its last lock or unlock value.
        override fun onLiveLockStatus(status: InversBikeStatus) {
            if (status.lockState == 1) {
                bikeStatus.value = BikeStatus.LOCK
                liveBikeLockState.value = BikeStatus.LOCK
            } else if (status.lockState == 2) {
                bikeStatus.value = BikeStatus.UNLOCK
                liveBikeLockState.value = BikeStatus.UNLOCK
            } else {
                log()
                bikeStatus.value = BikeStatus.ERROR
            }
            lastBikeStatus = status
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Without a ride there is no target MAC address, so no helper is created here.
        if (ride == null) return
        bleHelper = InversBLEHelper(
            context = this,
            bleEventListener = bleEventListener,
            bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        )
        ride?.macAddress?.let { bleHelper?.connect(it) }
        bleHelper?.let {
            if (it.isBluetoothEnabled()) {
                // Reconnects only when Bluetooth is on and the helper already knows a device.
                it.getBleDevice()?.let { _ -> it.reconnect(true) }
            }
        }
    }

    override fun onDestroy() {
        bleHelper?.release()
        // pendingBLEAction is static and would outlive this instance, so it is dropped here to
        // keep a queued command from running later.
        pendingBLEAction = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun onBluetoothTurnedOn() {
        // A queued command takes priority, and the reconnect below is skipped when one runs.
        if (pendingBLEAction != null) {
            pendingBLEAction?.action?.invoke()
            pendingBLEAction = null
            return
        }
        if (bleHelper?.getBleDevice() != null) {
            bleHelper?.reconnect(true)
        }
    }

    private fun onBluetoothDeny() {
        onFailPendingMessages()
    }

    private fun lockViaBLE() {
        // Set before execute, so a command deferred for Bluetooth is still reported as failed if
        // Bluetooth is then denied.
        pendingAction = lockCommand
        execute {
            bleActionCompleted.value = false
            // Code 5 becomes the little-endian bytes 05 00 00 00.
            bleHelper?.writeCommand(
                ride?.macAddress,
                commandToByteArray(5),
                lockCommand
            )
            awaitSuccess(lockCommand)
        }
    }

    private fun unlockViaBLE() {
        pendingAction = unlockCommand
        execute {
            bleActionCompleted.value = false
            bleHelper?.writeCommand(
                ride?.macAddress,
                commandToByteArray(8),
                unlockCommand
            )
            awaitSuccess(unlockCommand)
        }
    }

    /**
     * Runs without execute, so it is never deferred. It writes code 2 and then code 1, both tagged
     * trunkCommand, and the first matching callback ends the wait.
     */
    private fun openTrunkViaBLE() {
        bleActionCompleted.value = false
        bleHelper?.writeCommand(
            ride?.macAddress,
            commandToByteArray(2),
            trunkCommand
        )
        bleHelper?.writeCommand(
            ride?.macAddress,
            commandToByteArray(1),
            trunkCommand
        )
        awaitSuccess(trunkCommand)
    }

    private fun locateBike() {
        pendingAction = locateCommand
        execute {
            bleActionCompleted.value = false
            // Code 256 becomes the bytes 00 01 00 00.
            bleHelper?.writeCommand(
                ride?.macAddress,
                commandToByteArray(256),
                locateCommand
            )
            awaitSuccess(locateCommand)
        }
    }

    private fun readBikeStatus() {
        // Set before execute, so it stays false even when the read is deferred.
        bleActionCompleted.value = false
        execute {
            log()
            ride?.macAddress?.let { bleHelper?.readStatus(it) }
            awaitSuccess(readStatusCommand)
        }
    }

    private fun connectActive() {
        bleHelper?.reconnect(false)
    }

    private fun execute(action: () -> Unit) {
        if (bleHelper != null && bleHelper?.isBluetoothEnabled() == true) {
            action()
        } else {
            // Only one command can wait. A second deferral replaces the first before Bluetooth
            // comes on.
            pendingBLEAction = PendingBLEAction(action)
            bluetoothTurnOnRequestEvent.value = true
        }
    }

    private fun awaitSuccess(action: String) {
        pendingAction = action
        // The timeout does not check which command finished. It fails whatever pendingAction holds
        // when it fires, if anything.
        startTimer(writeTimeout) { onFailPendingMessages() }
    }

    private var timeoutHandler: Handler? = null

    private fun startTimer(timeout: Long, timeOutAction: () -> Unit) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one. A new wait replaces the timeout of the one before it.
        timeoutHandler?.removeCallbacksAndMessages(null)
        timeoutHandler = Handler().apply { postDelayed({ timeOutAction() }, timeout) }
    }

    private fun showForegroundNotification() {
        runBaseAction()
    }

    /**
     * Does nothing when no command is pending. Otherwise it reports the failure, forgets the
     * command and empties the helper's command queue.
     */
    fun onFailPendingMessages() {
        pendingAction?.let {
            onWriteFailure(it)
            pendingAction = null
            bleHelper?.clearCommandQueue()
        }
    }

    // Accessor and mutator functions for class variables
    fun getBleHelper(): InversBLEHelper? = bleHelper

    fun resetRetryCount() {
        retryCount = 0
    }

    fun getPendingAction(): String? = pendingAction

    fun clearPendingAction() {
        pendingAction = null
    }

    fun log() {
    }

    /**
     * Carried in the KEY_ACTION extra as a Serializable enum and compared by equality in
     * onStartCommand.
     */
    enum class NotificationAction {
        CLOSE,
        UNLOCK,
        LOCK,
        TRUNK_OPEN,
        BLUETOOTH_TURNED_ON,
        BLUETOOTH_DENIED,
        FETCH_BIKE_STATUS,
        LOCATE_BIKE,
        CONNECT,
        FETCH_ODOMETER_DATA,
    }

    class PendingBLEAction(val action: () -> Unit)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        /**
         * extras.get returns an untyped value, which is null when no action was sent. It is
         * compared against the enum constants below.
         */
        val action = intent?.extras?.get(KEY_ACTION)
        intent?.extras?.getString(KEY_OTP)?.let { otp = it }

        /**
         * CLOSE stops the service, forgets the static ride and marks the link disconnected. It
         * returns before any helper work.
         */
        if (action == NotificationAction.CLOSE) {
            stopSelf()
            ride = null
            bleStatus.value = 0
            return super.onStartCommand(intent, flags, startId)
        }
        /**
         * With no ride, there is no device to talk to, so nothing else runs.
         */
        if (ride == null) {
            return super.onStartCommand(intent, flags, startId)
        }

        bleHelper =
            bleHelper ?: InversBLEHelper(
                this, bleEventListener,
                bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
            )

        /**
         * A known device with the ride's MAC address counts as an existing link. It is reconnected
         * only for a plain start with no action, so it does not interfere with the command below.
         */
        if (bleHelper?.getBleDevice() != null
            && bleHelper?.getBleDevice()?.bluetoothDevice?.address == ride?.macAddress
        ) { // if connection exists
            if (action == null) {
                bleHelper?.reconnect(true)
            }
        } else {
            // The second argument is true only when no action came with the intent.
            ride?.macAddress?.let { bleHelper?.connect(it, action == null) }
        }

        /**
         * A null or unrecognised action matches no branch and only refreshes the notification.
         */
        when(action){
            NotificationAction.UNLOCK -> unlockViaBLE()
            NotificationAction.LOCK -> lockViaBLE()
            NotificationAction.TRUNK_OPEN -> openTrunkViaBLE()
            NotificationAction.LOCATE_BIKE -> locateBike()
            NotificationAction.CLOSE -> {
                bleHelper?.writeCommand(
                    ride?.macAddress,
                    commandToByteArray(1024),
                    "disconnect"
                )
                stopSelf()
                ride = null
            }
            NotificationAction.BLUETOOTH_TURNED_ON -> {
                onBluetoothTurnedOn()
            }
            NotificationAction.BLUETOOTH_DENIED -> {
                onBluetoothDeny()
            }

            NotificationAction.FETCH_BIKE_STATUS -> {
                readBikeStatus()
            }

            // Odometer data is requested through the same status read.
            NotificationAction.FETCH_ODOMETER_DATA -> {
                readBikeStatus()
            }

            NotificationAction.CONNECT -> {
                connectActive()
            }
        }

        showForegroundNotification()

        return super.onStartCommand(intent, flags, startId)
    }

    companion object {
        /**
         * Static, so the service and the callers of buildIntent share it. buildIntent sets it
         * before the service starts.
         */
        var ride: RideServiceDetails? = null
        var otp: String? = null
        var pendingBLEAction: PendingBLEAction? = null
        const val KEY_OTP = "otp"
        const val KEY_ACTION = "action"
        /**
         * The LiveData fields below are static as well, so observers keep them across service
         * instances.
         */
        val bleActionCompleted = SingleLiveEvent<Boolean>()
        val bleStatus = MutableLiveData<Int>()
        val bluetoothTurnOnRequestEvent = SingleLiveEvent<Boolean>()
        val bikeData = SingleLiveEvent<InversBikeStatus>()
        val bikeStatus = SingleLiveEvent<BikeStatus>()
        val writeFailureStream = SingleLiveEvent<String>()
        val writeSuccessStream = SingleLiveEvent<String>()
        var liveBikeLockState = SingleLiveEvent<BikeStatus>()
        var lastBikeStatus = InversBikeStatus()

        /**
         * These names tag each write and are matched against the names in success and failure
         * callbacks.
         */
        var lockCommand = "cl_lock_and_immobilize"
        var unlockCommand = "mobilize"
        var locateCommand = "locate_bike"
        var trunkCommand = "trunk"
        var readStatusCommand = "read_status"

        private fun onWriteFailure(action: String) {
            writeFailureStream.value = action
        }

        private fun onWriteSuccess(action: String) {
            writeSuccessStream.value = action
        }

        /**
         * Packs the code as four little-endian bytes, so 1024 becomes 00 04 00 00.
         */
        fun commandToByteArray(commandCode: Int): ByteArray {
            val bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(commandCode)
            return bb.array()
        }

        fun buildIntent(context: Context, action: NotificationAction?): Intent {
            return buildIntent(context, null, null, action)
        }

        /**
         * Builds the intent that starts this service.
         * @param context context used to create the intent
         * @param ride ride details, stored for the service when not null
         * @param otp added as an extra when not null
         * @param action added as an extra when not null
         * @return Intent for this service
         */
        fun buildIntent(context: Context, ride: RideServiceDetails?, otp: String?, action: NotificationAction?): Intent {
            val intent = Intent(context, InversRideService::class.java)
            // The ride is stored in the companion as a side effect and is not put into the intent;
            // a null ride keeps the previous one.
            if (ride != null) this.ride = ride
            otp?.let { intent.putExtra(KEY_OTP, it) }
            action?.let { intent.putExtra(KEY_ACTION, it) }
            return intent
        }
    }
}
