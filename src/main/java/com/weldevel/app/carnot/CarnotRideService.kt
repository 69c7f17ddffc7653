/*
 * Runs an active ride as a started foreground service that sends commands to a bike's BLE unit
 * through CarnotBLEHelper and reports results to the UI through static LiveData streams in the
 * companion. A caller stores the ride in the companion, then starts the service with an intent
 * from buildIntent carrying an action and an OTP; onStartCommand sends each action to a command
 * method, and every command goes through execute, which writes at once when connected and
 * otherwise parks the write in pendingBLEAction until a BLUETOOTH_TURNED_ON intent arrives.
 * Replies arrive in bleEventListener.onCharacteristicChanged, which decodes packets by their
 * length and byte values, records the trip code in pendingAction and publishes messages. After
 * every command and every reply the notification is rebuilt, and its buttons follow pendingAction.
 */
package com.weldevel.app.carnot

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import app.weldevel.com.mapview.R
import com.weldevel.app.carnot.viewmodel.RideDetails
import com.weldevel.app.utils.SingleLiveEvent

/**
 * Companion fields are static, so the ride, the parked write and every stream outlive any single
 * service instance.
 */
class CarnotRideService : Service() {

    companion object {
        /**
         * Read by onCreate and onStartCommand, which only log when it is null; a CLOSE action
         * clears it.
         */
        var ride: RideDetails? = null
        /**
         * Holds at most one deferred write, because a later disconnected execute call replaces it;
         * it is cleared once it runs and when the service is destroyed.
         */
        var pendingBLEAction: PendingBLEAction? = null
        /**
         * Set after an end command is written and reset by onCreate and by the status-reply branch
         * of the listener.
         */
        var isEndTripTriggered = false

        val KEY_OTP = ""
        val KEY_ACTION = "action"

        /**
         * Every stream is assigned through .value, which LiveData only permits on the main thread,
         * so each caller here must run on it.
         */
        val startButtonLoaderEnabled = SingleLiveEvent<Boolean>()
        val otpVisibility = SingleLiveEvent<Boolean>()
        val bleStatus = SingleLiveEvent<DeviceStatus>()
        val tripStatus = SingleLiveEvent<String>()
        val intBleStatus = MutableLiveData<Int>()
        val bluetoothTurnOnRequestEvent = SingleLiveEvent<Boolean>()
        val deviceStateChangeEvent = MutableLiveData<Boolean>()
        val bikeStatus = SingleLiveEvent<BikeStatus>()
        val tripState = SingleLiveEvent<BikeStatus>()
        val writeFailureStream = SingleLiveEvent<String>()
        val writeSuccessStream = SingleLiveEvent<String>()


        /**
         * With no ride argument the stored companion ride is left unchanged; used for the close
         * button and for the inactive trunk and engine-off buttons.
         */
        fun buildIntent(context: Context, otp: String? = null, action: NotificationAction? = null) =
            buildIntent(context, null, otp, action)

        fun buildIntent(
            context: Context,
            ride: RideDetails?,
            otp: String?,
            action: NotificationAction?
        ): Intent {
            val intent = Intent(context, CarnotRideService::class.java)
            // The ride is stored statically when the intent is built, before the intent is ever
            // delivered.
            ride?.let { CarnotRideService.ride = it }
            otp?.let { intent.putExtra(KEY_OTP, it) }
            // NotificationAction is an enum and therefore Serializable, which is why
            // onStartCommand reads it back with the untyped extras get.
            action?.let { intent.putExtra(KEY_ACTION, it) }
            return intent
        }
    }

    /**
     * Created in onCreate when a ride already exists, otherwise on the first onStartCommand that
     * has a ride.
     */
    var bleHelper: CarnotBLEHelper? = null
    /**
     * The only non-null value it receives is "4" from a trip-ended reply, so awaitSuccess
     * publishes something only after such a reply and before a timer clears it again.
     */
    var currentStatus: String? = null
    /**
     * Six hex digits taken from the last status reply; the initial "00" matches no code, so the
     * notification offers Start.
     */
    var pendingAction: String = "00"
    val RIDE_CHANNEL_ID = "20035"
    /**
     * Passing the same id to every startForeground call replaces the one ride notification instead
     * of stacking new ones.
     */
    val RIDE_NOTIFICATION_ID = 20035
    /**
     * Ten seconds, shared by the success and write timers.
     */
    val WRITE_TIMEOUT = 10 * 1000L

    override fun onCreate() {
        super.onCreate()
        log("Create")
        if (ride != null) {
            isEndTripTriggered = false
            bleHelper = CarnotBLEHelper(
                this,
                bleEventListener,
                getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            )
            ride?.apply {
                if (bleAddress != null && bleHelper != null)
                    with(CarnotBLEHelper) {
                        // setBleAddress is called on CarnotBLEHelper's companion through with, not
                        // on the bleHelper instance.
                        setBleAddress(bleAddress)
                    }
            }
        } else {
            log("Null ride")
        }
    }

    override fun onDestroy() {
        log("Destroy")
        bleHelper?.close()
        pendingBLEAction = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        log("Bound")
        // Returning null makes the service start-only; it cannot be bound.
        return null
    }

    /**
     * Runs the parked write directly rather than through execute, so the connection is not checked
     * a second time.
     */
    private fun onBluetoothTurnedOn() {
        pendingBLEAction?.let {
            it.action.invoke()
            pendingBLEAction = null
        }
    }

    /**
     * The start command is built from the ride's OTP, not from the otp argument.
     */
    private fun startTripViaBLE(otp: String) {
        startButtonLoaderEnabled.value = false
        execute {
            Log.e("","Attempt start")
            convertHexStringToByteArray(otp)
            if (bleHelper != null) {
                bleHelper?.writeCommand(get1492Array(1, ride?.otp ?: ""))
            }
            awaitSuccess("1")
        }
    }

    private fun pauseTripViaBLE(otp: String) {
        Log.e("","Attempt pause")
        execute {
            // Pause and resume build their commands from the OTP passed in the intent.
            startButtonLoaderEnabled.value = false
            if (bleHelper != null) {
                bleHelper?.writeCommand(get1492Array(2, otp))
            }
            awaitSuccess("2")
        }
    }

    private fun resumeTripViaBLE(otp: String) {
        execute {
            startButtonLoaderEnabled.value = false
            if (bleHelper != null) {
                bleHelper?.writeCommand(get1492Array(3, otp))
            }
            awaitSuccess("3")
        }
    }

    /**
     * A new ByteArray is already zero-filled, so byte 15 alone tells the trunk, locate and
     * engine-off commands apart; none of the three calls awaitSuccess.
     */
    private fun openTrunkViaBLE() {
        execute {
            startButtonLoaderEnabled.value = false
            val data = ByteArray(20)
            for (i in data.indices) {
                data[i] = 0x00
            }
            data[15] = 4
            bleHelper?.writeCommand(data)
        }
    }

    private fun locateBike() {
        execute {
            startButtonLoaderEnabled.value = false
            val data = ByteArray(20)
            for (i in data.indices) {
                data[i] = 0x00
            }
            data[15] = 8
            bleHelper?.writeCommand(data)
        }
    }

    private fun engineOffViaBLE() {
        execute {
            startButtonLoaderEnabled.value = false
            val data = ByteArray(20)
            for (i in data.indices) {
                data[i] = 0x00
            }
            data[15] = 1
            bleHelper?.writeCommand(data)
        }
    }

    /**
     * End, like start, takes its OTP from the ride; command id 4 is placed in byte 10.
     */
    private fun endTripViaBLE(otp: String) {
        startButtonLoaderEnabled.value = false
        execute {
            Log.e("","Attempt end")
            convertHexStringToByteArray(otp)
            if (bleHelper != null) {
                bleHelper?.writeCommand(get1492Array(4, ride?.otp ?: ""))
            }
            // Set right after the write, before any reply arrives.
            isEndTripTriggered = true
            awaitSuccess("4")
        }
    }

    /**
     * Reads the status through the helper using the ride's BLE address; the answer comes back
     * through the listener.
     */
    private fun readBikeStatus() {
        startButtonLoaderEnabled.value = false
        execute {
            Log.e("","Attempt read status")
            ride?.apply {
                if (bleAddress != null && bleHelper != null) {
                    with(CarnotBLEHelper) {
                        bleAddress?.let {
                            bleHelper?.readStatus(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * The OTP extra carries a full command as hex, decoded into 20 bytes and written as is; byte
     * 10 is reported as the action, so "0000000000000000000003" gives "3", and a string shorter
     * than 22 characters gives "0".
     */
    private fun writeAck(command: String) {
        startButtonLoaderEnabled.value = false
        execute {
            Log.e("","Attempt write $command")
            ride?.apply {
                if (bleAddress != null) {
                    val data = convertHexStringToByteArray(command)
                    bleHelper?.writeCommand(data)
                    awaitSuccess((if (data.size > 10) data[10].toInt() else 0).toString())
                }
            }
        }
    }

    /**
     * Tells observers a device step is under way, then either runs the write at once or parks it
     * and asks the UI to enable Bluetooth.
     */
    private fun execute(onDeviceConnected: () -> Unit) {
        deviceStateChangeEvent.value = true
        if (bleHelper != null && bleHelper?.isConnected() == true)
            onDeviceConnected.invoke()
        else {
            // Replaces any earlier parked write, so only the latest disconnected command survives.
            pendingBLEAction = PendingBLEAction(onDeviceConnected)
            bluetoothTurnOnRequestEvent.value = true
        }
    }

    val bleEventListener = object : CarnotBLEHelper.BLEEventListener {
        override fun onStateChanged(state: String?) {
        }

        override fun onScanStopped() {}
        override fun onConnected(connected: Boolean) {
            deviceStateChangeEvent.value = connected
        }

        override fun onDeviceFound() {}
        // The checks are separate ifs rather than a chain, so a 20-byte packet can pass through
        // the battery, trip-state and status branches in one call.
        override fun onCharacteristicChanged(value: ByteArray?) {
            value?.toHex()?.forEach {
                log("HEXCHAR:$it")
            }
            var hexCharData = value?.toHex()

            log("OnCharChanged:${value?.toHex()}")
            // A reply of 16 zero bytes counts as a failed write.
            if (value?.size == 16 && hexCharData == "00000000000000000000000000000000") {
                currentStatus = null
                writeFailureStream.value = "Write failed"
                log("Inside Ack Failure:${hexCharData}")

            }
            // A reply of 6 zero bytes counts as an acknowledged write and only clears
            // currentStatus.
            if (value?.size == 6 && hexCharData == "000000000000") {
                currentStatus = null
                hexCharData = "000000000000"
                log("Inside Ack Success:${hexCharData}")

            }
            // Bytes are signed, so byte 12 is formatted as a percentage only while below 0x80; for
            // example 0x4B gives "75%".
            if (value?.size == 20 && value[11].toInt() != 0) {
                bikeStatus.value = BikeStatus(
                    String.format("%02d%%", value[12].toInt()),
                    value[17].toInt()
                )
                log("Inside last stat:${value?.toHex()}")

            }
            // Hex characters 20 to 31 are bytes 10 to 15; all zero marks a trip-state packet.
            if (value?.size == 20 && hexCharData?.substring(20, 32) == "000000000000") {
                log("Inside trip stat:${value?.toHex()}")

                // Characters 10 to 15 are bytes 5 to 7; for example 01 00 00 gives "010000".
                val status = hexCharData?.drop(10)?.take(6) ?: ""
                tripState.value = BikeStatus(
                    networkConnected = getNetworkConnectedByte().toInt(),
                    tripStatus = status
                )
            }

            // Byte 8 equal to 2 marks the trip-status reply that drives pendingAction and the
            // notification buttons.
            if (value?.size == 20 && value[8].toInt() == 2) {
                val data = ByteArray(20)

                log("Inside == 2:${value?.toHex()}")

                for (i in data.indices) {
                    data[i] = value[i]
                }
                val status = data.toHex().drop(16).take(2)
                if (isEndTripTriggered && status == "01") {
                    // Trip is not ended
                    isEndTripTriggered = false
                    currentStatus = null
                    return
                }
                log(data.toHex())
                log(status)

                log(hexCharData?.drop(8)?.take(6).toString())

                // Saves bytes 5 to 7 as hex, which decides the next notification button and the
                // message below.
                hexCharData?.drop(10)?.take(6)?.let { it ->
                    pendingAction = it
                    log("setting pendingAction:$it")
                }

                val statusList = hexCharData?.drop(10)?.take(6)
                log("statuslist:$statusList")

                // Known codes map to trip messages; any other code hides the OTP and publishes
                // "Other:" followed by the whole packet in hex.
                writeSuccessStream.value = when (pendingAction) {
                    "010000" -> {
                        log("010000")
                        log("otpRS: Trip started")
                        otpVisibility.value = true
                        currentStatus = null
                        "Trip started"
                    }

                    "000100" -> {
                        log("000100")
                        log("otpRS: Trip ended")
                        // The one place currentStatus becomes non-null, which lets a waiting
                        // awaitSuccess timer publish its command id.
                        currentStatus = "4"
                        otpVisibility.value = true
                        tripState.value = BikeStatus(
                            status = "000100"
                        )
                        "Trip ended"
                    }

                    "000006" -> {
                        log("000006")
                        log("otpRS: Trip paused")
                        currentStatus = null
                        otpVisibility.value = true
                        // Publishes "000106" as the trip state rather than the received "000006".
                        tripState.value = BikeStatus(
                            status = "000106"
                        )
                        "Trip paused"
                    }

                    "000007" -> {
                        log("000007")
                        log("otpRS: Trip resumed")
                        otpVisibility.value = true
                        currentStatus = null
                        "Trip resumed"
                    }

                    "010100" -> {
                        log("otpRS: otp match")
                        "Otp match"
                    }

                    "000012" -> {
                        "error"
                    }
                    else -> {
                        otpVisibility.value = false
                        "Other:${hexCharData}"
                    }
                }
            }
            // Rebuilt after every packet so that the button labels follow the newest
            // pendingAction.
            showForegroundNotification()
        }

        // If this timer fires before an awaitSuccess timer, that timer finds currentStatus null
        // and publishes nothing.
        override fun onWrite() {
            startTimer(WRITE_TIMEOUT) {
                if (currentStatus != null) {
                    currentStatus = null
                }
            }
        }
    }

    // Reports the action once the write timeout passes while a status is still pending
    private fun awaitSuccess(action: String) {
        startTimer(WRITE_TIMEOUT) {
            if (currentStatus != null) {
                onWriteSuccess(action)
                currentStatus = null
            }
        }
    }

    private fun onWriteSuccess(message: String) {
        writeSuccessStream.value = message
    }

    private fun startTimer(timeOut: Long, callback: () -> Unit) {
        // Handler() binds to the calling thread's Looper, so the callback runs later on that same
        // thread.
        val handler = Handler()
        handler.postDelayed({
            callback()
        }, timeOut)
    }

    class PendingBLEAction(val action: () -> Unit)

    /**
     * CLOSE is checked before the ride, so closing works with no ride; every other action needs a
     * ride. Commands in the first when also need an OTP extra, even the ones that ignore it, and
     * an intent with no action only refreshes the notification.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        log("On start command")
        val action = intent?.extras?.get(KEY_ACTION)
        val otp = intent?.extras?.getString(KEY_OTP)
        if (action == NotificationAction.CLOSE) {
            stopSelf()
            ride = null
            return super.onStartCommand(intent, flags, startId)
        }
        /**
         * The empty let only lets a null ride fall through to the early return.
         */
        ride?.let {

        } ?: run {
            log("Null ride")
            return super.onStartCommand(intent, flags, startId)
        }
        if (bleHelper == null)
            bleHelper = CarnotBLEHelper(
                this,
                bleEventListener,
                getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            )
        log(action.toString())
        log(otp.toString())
        if (otp != null && action != null) {
            when (action) {
                NotificationAction.START -> startTripViaBLE(otp)
                NotificationAction.PAUSE -> pauseTripViaBLE(otp)
                NotificationAction.RESUME -> resumeTripViaBLE(otp)
                NotificationAction.END -> endTripViaBLE(otp)
                NotificationAction.TRUNK_OPEN -> openTrunkViaBLE()
                NotificationAction.ENGINE_OFF -> engineOffViaBLE()
                NotificationAction.WRITE_ACK -> writeAck(otp)
                NotificationAction.LOCATE_BIKE -> locateBike()
                else -> {
                    //Do nothing
                }
            }
        } else if (action != null) {
            when (action) {
                NotificationAction.CLOSE -> {
                    stopSelf()
                    ride = null
                }
                NotificationAction.BLUETOOTH_TURNED_ON -> onBluetoothTurnedOn()
                NotificationAction.FETCH_BIKE_STATUS -> readBikeStatus()
                else -> {
                    //Do nothing
                }
            }
        }
        /**
         * Each handled intent ends by rebuilding the foreground notification with the current
         * pendingAction.
         */
        showForegroundNotification()

        return super.onStartCommand(intent, flags, startId)
    }

    private fun log(message: String) {
        Log.e("Service", message)
    }

    private fun showForegroundNotification() {
        val status: String? = null
        log("Status: $status")
        val name = getString(R.string.app_name)
        // Request codes 0 to 3 differ because extras take no part in PendingIntent matching, so
        // equal intents with different extras would otherwise share one PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes their extras.
        val closeIntent = PendingIntent.getService(
            this,
            0,
            buildIntent(this, action = NotificationAction.CLOSE),
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val views = RemoteViews(applicationContext.packageName, R.layout.view_ride_notification)
        views.setTextViewText(R.id.titleNotificationTextView, ride?.title)
        views.setOnClickPendingIntent(R.id.closeNotificationImageView, closeIntent)

        val bigViews =
            RemoteViews(applicationContext.packageName, R.layout.view_ride_notification_big)
        bigViews.setTextViewText(R.id.titleNotificationTextView, ride?.title)
        bigViews.setTextViewText(R.id.rideActionTextView, getActionText())

        bigViews.setOnClickPendingIntent(R.id.closeNotificationTextView, closeIntent)
        bigViews.setOnClickPendingIntent(R.id.rideActionTextView, getActionIntent())

        bigViews.setOnClickPendingIntent(R.id.tv_notification_trunk_open, getTrunkOpenIntent())
        bigViews.setOnClickPendingIntent(R.id.tv_notification_engine_off, getEngineOffIntent())


        val currentDate = System.currentTimeMillis()
        val notificationBuilder = NotificationCompat.Builder(this, RIDE_CHANNEL_ID)
            .setOngoing(true)
            .setCustomContentView(views)
            .setCustomHeadsUpContentView(views)
            .setCustomBigContentView(bigViews)
            .setSmallIcon(R.drawable.ic_walk_icon)
            .setWhen(currentDate)

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26 on; creating one again with the same id does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                RIDE_CHANNEL_ID, name,
                NotificationManager.IMPORTANCE_LOW
            )
            notificationChannel.description = "Active ride actions"
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = ContextCompat.getColor(
                applicationContext,
                R.color.colorPrimary
            )
            notificationManager.createNotificationChannel(notificationChannel)
        }
        startForeground(RIDE_NOTIFICATION_ID, notificationBuilder.build())
    }

    /**
     * Paused offers Resume, started or resumed offers Pause, and any other code, including ended
     * and "00", offers Start.
     */
    private fun getActionText(): String {
        return when (pendingAction) {
            "000006" -> "Resume Trip"
            "010000", "000007" -> "Pause Trip"
            "000100" -> "Start Trip"
            else -> "Start Trip"
        }
    }

    /**
     * Picks the same choice as getActionText and attaches the ride's OTP so onStartCommand reaches
     * the first when.
     */
    private fun getActionIntent(): PendingIntent {
        val notificationAction = when (pendingAction) {
            "000006" -> NotificationAction.RESUME
            "010000", "000007" -> NotificationAction.PAUSE
            "000100" -> NotificationAction.START
            else -> NotificationAction.START
        }
        return PendingIntent.getService(
            this,
            1,
            buildIntent(this, ride?.otp, notificationAction),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    // Started or resumed, the two statuses for which the notification offers Pause
    private fun isTripRunning() = pendingAction == "010000" || pendingAction == "000007"

    /**
     * When no trip is running the intent has no action, so tapping only rebuilds the notification.
     */
    private fun getTrunkOpenIntent(): PendingIntent {
        return if (isTripRunning()) {
            PendingIntent.getService(
                this,
                2,
                buildIntent(this, ride?.otp, NotificationAction.TRUNK_OPEN),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            PendingIntent.getService(
                this,
                2,
                buildIntent(this),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    private fun getEngineOffIntent(): PendingIntent {
        return if (isTripRunning()) {
            PendingIntent.getService(
                this,
                3,
                buildIntent(this, ride?.otp, NotificationAction.ENGINE_OFF),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            PendingIntent.getService(
                this,
                3,
                buildIntent(this),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    /**
     * Each byte becomes two uppercase characters, so byte n sits at characters 2n and 2n+1, which
     * the substring offsets above depend on.
     */
    private fun ByteArray.toHex(): String =
        joinToString("") { "%02x".format(it).uppercase() }

    // Puts the OTP's hex value into bytes 8 (low) and 9 (high) of the command, and the command id
    // into byte 10, where an acknowledgement carries it too
    private fun get1492Array(commandId: Int, otp: String): ByteArray {
        // If a '#' appears anywhere, the first character of the trimmed string is dropped; "#1234"
        // becomes "1234".
        val finalOtp = if (otp.trim().contains('#')) otp.trim().drop(1) else otp
        val command = ByteArray(20)
        // The OTP must parse as a decimal Int, otherwise toInt throws NumberFormatException; 1234
        // gives "4d2", so byte 8 is 0xD2 and byte 9 is 0x04, while 5 is padded to "005", giving
        // 0x05 and 0x00.
        var hexValue = Integer.toHexString(finalOtp.toInt())
        while (hexValue.length <= 2) {
            hexValue = "0$hexValue"
        }
        val firstCell = hexValue.substring(hexValue.length - 2)
        val secondCell = hexValue.substring(0, hexValue.length - 2)
        // Above 0xFFFF the high part has more than two digits and toByte keeps only its lowest 8
        // bits.
        command[9] = secondCell.toInt(16).toByte()
        command[8] = firstCell.toInt(16).toByte()
        command[10] = commandId.toByte()
        return command
    }

    /**
     * Sent as the network field of a trip-state update: 3 when a network is connected, 1
     * otherwise.
     */
    private fun getNetworkConnectedByte(): Byte {
        return if (isNetworkAvailable(this))
            0x03
        else
            0x01
    }

    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Reads characters in pairs into a fixed 20-byte array, so "0A1f" gives 0x0A, 0x1F and then
     * zeros; an odd last character is ignored and more than 40 characters overruns the array and
     * throws.
     */
    private fun convertHexStringToByteArray(hex: String): ByteArray {
        val array = ByteArray(20)
        var counter = 0
        var i = 0
        while (i + 1 < hex.length) {
            val first = convertHexCharToInt(hex[i])
            val second = convertHexCharToInt(hex[i + 1])
            val value = (first * 16 + (second and 0xff)).toByte()
            array[counter] = value
            i += 2
            counter++
        }
        return array
    }

    /**
     * Any character that is not a hex digit counts as 0.
     */
    private fun convertHexCharToInt(hexChar: Char): Int {
        return when {
            hexChar.isDigit() -> hexChar.toString().toInt()
            hexChar.isLetter() -> {
                when (hexChar) {
                    'A' -> 10
                    'B' -> 11
                    'C' -> 12
                    'D' -> 13
                    'E' -> 14
                    'F' -> 15
                    'a' -> 10
                    'b' -> 11
                    'c' -> 12
                    'd' -> 13
                    'e' -> 14
                    'f' -> 15
                    else -> 0
                }
            }
            else -> 0
        }
    }

    /**
     * Delivered as the KEY_ACTION extra; START, PAUSE, RESUME, END, TRUNK_OPEN, ENGINE_OFF,
     * WRITE_ACK and LOCATE_BIKE are dispatched only when an OTP extra is present.
     */
    enum class NotificationAction {
        CLOSE,
        START,
        PAUSE,
        RESUME,
        END,
        TRUNK_OPEN,
        ENGINE_OFF,
        BLUETOOTH_TURNED_ON,
        FETCH_BIKE_STATUS,
        WRITE_ACK, LOCATE_BIKE,
    }
}
