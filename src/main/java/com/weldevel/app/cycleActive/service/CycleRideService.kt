/*
 * Runs a cycle ride as a foreground service that talks to a bike lock over Bluetooth Low Energy
 * through a CycleBLEHelper and reports to the UI through LiveData in the companion object. Callers
 * build intents with buildIntent, which also stores the ride details statically. onStartCommand
 * then creates the helper if needed and dispatches the requested action. Each command goes through
 * execute, which either runs it at once or parks it until a BLUETOOTH_TURNED_ON intent arrives.
 * Status codes coming back through bleEventListener become BikeStatus values in tripState, settle
 * any command still waiting, and refresh the ongoing notification.
 */
package com.weldevel.app.cycleActive.service

import android.animation.ValueAnimator
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import app.weldevel.com.mapview.R
import com.weldevel.app.cycleActive.viewModel.CycleActiveViewModel

class CycleRideService : Service(){

    val RIDE_CHANNEL_ID = "20035"
    val RIDE_NOTIFICATION_ID = 20035

    /**
     * Created in onCreate, or later in onStartCommand, and only when ride is set; every use goes
     * through a safe call, so a service without a ride does nothing over Bluetooth.
     */
    var cycleBleHelper: CycleBLEHelper? = null
    var retryCount = 0
    /**
     * True while a start command waits for its answer; cleared by the first status containing a
     * "1", by the 20-second timer in startRide, or by clearPendingActions.
     */
    var pendingAction = false
    var valueAnimator: ValueAnimator? = null

    /**
     * Turns helper callbacks into companion LiveData updates; the UI sees the lock only through
     * these values.
     */
    val bleEventListener = object : CycleBLEHelper.BLEEventListener {
        override fun onConnected() {
            otpVisibility.value = false
            bluetoothConnectedStatus = true
            retryCount = 0
        }

        override fun onDisconnected() {
            bluetoothConnectedStatus = false
            // When the helper is null or reports no link, the UI switches to OTP entry and
            // tripState becomes ERROR; otherwise only the flag, button and status text change.
            if (cycleBleHelper?.isConnected() != true) {
                otpVisibility.value = true
                tripState.value = BikeStatus.ERROR
            }
            startButtonLoaderEnabled.value = true
            bleStatus.value = "Disconnected"
            showForegroundNotification()
        }

        override fun onStatusReceived(message: String) {
            // Only the four known two-character codes can replace currentStatus, and the
            // notification is rebuilt only when the code differs from the last one. For example,
            // "11" after "10" refreshes it, but a second "11" does not.
            if ((message == "00" || message == "10" || message == "11" || message == "01") && currentStatus != message) {
                deviceStateChangeEvent.value = false
                currentStatus = message
                showForegroundNotification()
            }
            // "11" gives UNLOCKED, and "10" gives LOCKED, or END once onStop has set
            // isEndTripTriggered; every other code, "00" and "01" included, gives ERROR.
            val state = when (message) {
                "11" -> BikeStatus.UNLOCKED
                "10" -> {
                    if (isEndTripTriggered) {
                        onStop()
                        BikeStatus.END
                    } else
                        BikeStatus.LOCKED
                }
                else -> BikeStatus.ERROR
            }
            tripState.value = state
            // "01", "10" and "11" all contain a "1", so each re-enables the start button and
            // settles a waiting start: "10" reports result 1 with progress 0, while "11" or "01"
            // report result 2 with progress 100.
            if (message.contains("1")) {
                startButtonLoaderEnabled.value = true
                if (pendingAction) {
                    if (message == "10") {
                        commandResult.value = 1
                        progress.value = 0
                    } else {
                        commandResult.value = 2
                        progress.value = 100
                    }
                    valueAnimator?.removeAllUpdateListeners()
                    pendingAction = false
                }
            }
        }

        override fun onCommandReceived(status: String) {
            bleStatus.value = status
            showForegroundNotification()
        }

        // Each argument is optional and updates its own LiveData only when non-null; connection
        // states other than the three handled leave bleConnectionMessages unchanged.
        override fun onConnectionStateChanged(state: Int?, progressValue: Int?, message: String?) {
            state?.let {
                when (it) {
                    BluetoothProfile.STATE_CONNECTING -> {
                        bleConnectionMessages.value = "Connecting"
                    }

                    BluetoothProfile.STATE_CONNECTED -> {
                        bleConnectionMessages.value = "Connected"
                    }

                    BluetoothProfile.STATE_DISCONNECTED -> {
                        bleConnectionMessages.value = "Disconnected"
                    }
                }
            }
            progressValue?.let {
                bleConnectionProgress.value = it
            }
            message?.let {
                bleConnectionStatus.value = it
            }
        }
    }

    /**
     * Wraps a deferred command so execute can park it in the single static slot.
     */
    class PendingBLEAction(
        val action: () -> Unit?
    )


    /**
     * This state is shared with the UI and outlives any service instance; values are set with
     * .value, which LiveData accepts only on the main thread.
     */
    companion object {
        val KEY_ACTION = "action"
        val KEY_OTP = "otp"

        var bluetoothManager: BluetoothManager? = null

        var isEndTripTriggered = false
        var bluetoothConnectedStatus = false

        /**
         * Set by buildIntent and cleared by CLOSE; onCreate and onStartCommand skip all Bluetooth
         * setup while it is null.
         */
        var ride: CycleActiveViewModel.CycleActiveDetails? = null

        /**
         * Holds at most one deferred command; a newer one from execute replaces it.
         */
        var pendingBLEAction: PendingBLEAction? = null

        var bleConnectionProgress = MutableLiveData<Int>()
        var progress = MutableLiveData<Int>()
        val deviceStateChangeEvent = MutableLiveData<Boolean>()
        val bluetoothTurnOnRequestEvent = MutableLiveData<Boolean>()
        var bleConnectionStatus = MutableLiveData<String>()
        var bleConnectionMessages = MutableLiveData<String>()
        val commandResult = MutableLiveData<Int>()
        val otpVisibility = MutableLiveData<Boolean>()
        val startButtonLoaderEnabled = MutableLiveData<Boolean>()
        val bleStatus = MutableLiveData<String>()
        val tripState = MutableLiveData<BikeStatus>()

        fun buildIntent(context: Context, action: NotificationAction?): Intent =
            buildIntent(context, null, null, action)

        /**
         * A non-null ride is stored in the companion rather than in the intent, so passing null
         * keeps the previous ride; the OTP and the action travel as extras only when non-null.
         */
        fun buildIntent(
            context: Context,
            ride: CycleActiveViewModel.CycleActiveDetails?,
            otp: String?,
            action: NotificationAction?
        ): Intent {
            val intent = Intent(context, CycleRideService::class.java)
            if (ride != null) {
                this.ride = ride
            }
            if (otp != null) {
                intent.putExtra(KEY_OTP, otp)
            }
            if (action != null) {
                // onStartCommand reads the value back with extras.get and compares it to the enum
                // constants.
                intent.putExtra(KEY_ACTION, action)
            }
            return intent
        }
    }

    enum class NotificationAction {
        CLOSE,
        START,
        START_NO_EXPIRY_WITH_NETWORK,
        PAUSE,
        RESUME,
        END,
        BLUETOOTH_TURNED_ON,
        RETRY_BLE_CONNECTION,
        FETCH_STATUS,
        CLEAR_PENDING_ACTIONS
    }

    enum class BikeStatus {
        IDLE,
        LOCKED,
        UNLOCKED,
        END,
        ERROR
    }

    /**
     * False when the manager or its adapter is missing, so Bluetooth counts as off until onCreate
     * or onStartCommand fills bluetoothManager.
     */
    fun isBTOn(): Boolean = bluetoothManager?.adapter?.isEnabled == true

    // Runs the action now if Bluetooth is on, otherwise keeps it until Bluetooth is turned on
    fun execute(action: () -> Unit?) {
        // Set before every command, so the UI learns a state change is underway even when the
        // command has to wait for Bluetooth.
        deviceStateChangeEvent.value = true
        when (isBTOn()) {
            true -> action()
            else -> {
                // Parks the command and raises bluetoothTurnOnRequestEvent for the UI;
                // onBluetoothTurnedOn runs the command when a BLUETOOTH_TURNED_ON intent arrives.
                pendingBLEAction = PendingBLEAction(action = action)
                bluetoothTurnOnRequestEvent.value = true
            }
        }
    }

    private var timeoutHandler: Handler? = null

    // Runs the action after 20 seconds, in place of a timer started before
    private fun startTimer(action: () -> Unit) {
        timeoutHandler?.removeCallbacksAndMessages(null)
        // Handler() binds to the calling thread's Looper; clearing the old handler first means
        // only the latest command's deadline can fire.
        timeoutHandler = Handler().apply { postDelayed(action, 20000) }
    }

    /**
     * Without stored ride details the service starts with no helper; onStartCommand does the setup
     * later, once a ride is known.
     */
    override fun onCreate() {
        super.onCreate()
        if (ride == null)
            return
        isEndTripTriggered = false
        cycleBleHelper = CycleBLEHelper(this, bleEventListener)
        cycleBleHelper?.setup(ride!!.otp, ride!!.key)
        bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // Connects at once only when Bluetooth is on and the helper already has a device;
        // otherwise the connection waits for onBluetoothTurnedOn or RETRY_BLE_CONNECTION.
        if (isBTOn() && cycleBleHelper?.getBleDevice() != null)
            cycleBleHelper?.connect()
    }

    /**
     * A plain method rather than a lifecycle callback; the flag it sets makes the next "10" status
     * map to END.
     */
    fun onStop() {
        isEndTripTriggered = true
        cycleBleHelper?.disconnect()
    }

    override fun onDestroy() {
        cycleBleHelper?.disconnect()
        super.onDestroy()
    }

    /**
     * Runs the parked command once and then empties the slot; when nothing is parked, it
     * reconnects instead, provided the helper has a device.
     */
    fun onBluetoothTurnedOn() =
        pendingBLEAction?.let {
            it.action.invoke()
            pendingBLEAction = null
        }
            ?: run {
                if (cycleBleHelper?.getBleDevice() != null)
                    cycleBleHelper?.connect()
            }


    private fun startRide() {
        startButtonLoaderEnabled.value = false
        pendingAction = true
        execute {
            // If no status settles the start within 20 seconds, the timer reports result 1, clears
            // pendingAction and calls unlock on the helper.
            startTimer {
                if (pendingAction) {
                    commandResult.value = 1
                    pendingAction = false
                    cycleBleHelper?.unlock()
                }
            }
            // Command frame; bytes 3..8 carry the bike code
            val value =
                byteArrayOf(
                    0x05,
                    0x01,
                    0x06,
                    '0'.toByte(),
                    '0'.toByte(),
                    '0'.toByte(),
                    '0'.toByte(),
                    '0'.toByte(),
                    '0'.toByte(),
                    0x00,
                    0x00,
                    0x00,
                    0x00,
                    0x00,
                    0x00,
                    0x00
                )

            // bikeCode needs at least six characters, because indexes 0 to 5 are copied into the
            // frame; a null code sends nothing and leaves pendingAction set until the timer fires.
            ride?.bikeCode?.let { code ->
                for (index in 0..5) {
                    value[index + 3] = code[index].toByte()
                }
                cycleBleHelper?.sendCommand(ride?.otp, ride?.key, value, false)
            }
        }
    }

    /**
     * Builds the same frame as startRide, but passes true as the last argument to sendCommand and
     * arms no timeout, so pendingAction is cleared only by a status reply or by
     * clearPendingActions.
     */
    private fun startRideWithoutExpiry() {
        startButtonLoaderEnabled.value = false
        pendingAction = true
        execute {
            // Command frame; bytes 3..8 carry the bike code
            val value =
                byteArrayOf(
                    0x05,
                    0x01,
                    0x06,
                    '0'.toByte(),
                    '0'.toByte(),
                    '0'.toByte(),
                    '0'.toByte(),
                    '0'.toByte(),
                    '0'.toByte(),
                    0x00,
                    0x00,
                    0x00,
                    0x00,
                    0x00,
                    0x00,
                    0x00
                )

            ride?.bikeCode?.let { code ->
                for (index in 0..5) {
                    value[index + 3] = code[index].toByte()
                }
                cycleBleHelper?.sendCommand(ride?.otp, ride?.key, value, true)
            }
        }
    }

    private fun fetchStatus() {
        execute {
            cycleBleHelper?.fetchStatus()
        }
    }

    private fun onRetryBleCOnnection() {
        execute {
            cycleBleHelper?.connect()
        }
    }

    /**
     * Drops pending work at all three levels: whatever clearPending discards in the helper, the
     * command parked while Bluetooth was off, and the flag waiting for a status reply.
     */
    private fun clearPendingActions() {
        cycleBleHelper?.clearPending()
        pendingBLEAction = null
        pendingAction = false
    }

    /**
     * Last accepted status code, starting at "00"; onStatusReceived compares against it to skip
     * repeated reports.
     */
    var currentStatus = "00"

    /**
     * Rebuilds the whole notification on each call and hands it to startForeground under the same
     * id, which keeps the service in the foreground and replaces the notification already shown.
     */
    private fun showForegroundNotification() {
        val title = getString(R.string.app_name)

        // The close button sends a CLOSE intent back to this service; FLAG_UPDATE_CURRENT lets
        // each rebuild reuse request code 10.
        val closePendingIntent = PendingIntent.getService(
            this,
            10,
            buildIntent(this, NotificationAction.CLOSE),
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val summaryRemoteView =
            RemoteViews(applicationContext.packageName, R.layout.view_ride_notification).apply {
                setTextViewText(R.id.titleNotificationTextView, "Cycle No. ${ride?.cycleNumber}")
                setOnClickPendingIntent(R.id.closeNotificationImageView, closePendingIntent)
            }

        val normalRemoteView =
            RemoteViews(applicationContext.packageName, R.layout.view_ride_notification_big).apply {
                setTextViewText(R.id.titleNotificationTextView, "Cycle No. ${ride?.cycleNumber}")
                setOnClickPendingIntent(R.id.closeNotificationTextView, closePendingIntent)
            }

        val notification = NotificationCompat.Builder(this, RIDE_CHANNEL_ID)
            .setOngoing(true)
            .setCustomContentView(summaryRemoteView)
            .setCustomHeadsUpContentView(summaryRemoteView)
            .setCustomBigContentView(normalRemoteView)
            .setSmallIcon(R.drawable.google_play_icon)
            .setWhen(System.currentTimeMillis())

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26; creating a channel whose id already exists does not
        // change its importance, so repeating the call on each refresh leaves the channel as it
        // was.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_LOW
            val notificationChannel = NotificationChannel(RIDE_CHANNEL_ID, title, importance)
            notificationChannel.description = "Active ride actions"
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = ContextCompat.getColor(
                applicationContext,
                R.color.colorPrimary
            )
            notificationManager.createNotificationChannel(notificationChannel)
        }
        startForeground(RIDE_NOTIFICATION_ID, notification.build())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The action is read as a plain object so it can be matched against the enum constants,
        // while the OTP is read as a String extra.
        val action = intent?.extras?.get(KEY_ACTION)
        val otp = intent?.extras?.getString(KEY_OTP)
        when (action) {
            NotificationAction.CLEAR_PENDING_ACTIONS -> clearPendingActions()
            // Stops the service and forgets the ride; the ride == null check below then returns
            // before any Bluetooth work or notification.
            NotificationAction.CLOSE -> {
                stopSelf()
                ride = null
            }
        }
        if (ride == null)
            return super.onStartCommand(intent, flags, startId)
        // Also covers a service created before ride was set, whose onCreate returned early; unlike
        // onCreate, this path does not connect.
        if (cycleBleHelper == null) {
            cycleBleHelper = CycleBLEHelper(this, bleEventListener)
            cycleBleHelper?.setup(ride!!.otp, ride!!.key)
            bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        }
        // Start and status commands need an OTP extra, while Bluetooth-on and retry are handled
        // only without one; any other combination just refreshes the notification.
        if (otp != null && action != null) {
            when (action) {
                NotificationAction.START -> startRide()
                NotificationAction.START_NO_EXPIRY_WITH_NETWORK -> startRideWithoutExpiry()
                NotificationAction.FETCH_STATUS -> fetchStatus()
            }
        } else if (action != null) {
            when (action) {
                NotificationAction.BLUETOOTH_TURNED_ON -> onBluetoothTurnedOn()
                NotificationAction.RETRY_BLE_CONNECTION -> onRetryBleCOnnection()
            }
        }
        showForegroundNotification()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

}
