/*
 * Turns incoming push messages into app actions and system notifications. Freshchat chat messages
 * go to the Freshchat SDK, and CleverTap campaign messages get either a custom deep-link
 * notification or CleverTap's own rendering. Every other data message is dispatched on its
 * "name_id" value. Each name_id branch combines some of these steps: a server acknowledgment, a
 * local notification, a trip repository refresh, preference flags, broadcasts and close intents to
 * the three ride services. The payload's "modal" and "launch-activity" values are JSON held as
 * strings and are parsed a second time.
 */
package com.weldevel.app.receivers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dorbelia.bluetooth_library.invers.InversRideService
import com.clevertap.android.sdk.CleverTapAPI
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatNotificationConfig
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.weldevel.app.R
import com.weldevel.app.carnot.CarnotRideService
import com.weldevel.app.controller.ApiControllerHolder
import com.weldevel.app.controller.ApiService
import com.weldevel.app.cycleActive.service.CycleRideService
import com.weldevel.app.extras.AppController
import com.weldevel.app.root.TripRepo
import com.weldevel.app.home.HomeActivity
import com.weldevel.app.models.Dao
import com.weldevel.app.models.db_tables.Notification
import com.pixplicity.easyprefs.library.Prefs

import java.util.HashMap

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyFirebaseMessagingService : FirebaseMessagingService() {

    val TAG = "NotificationService"
    /**
     * Holds the last "name_id" read and keeps it between messages. optString gives "" for a
     * missing key, so after the first data message this is never null. An empty or unknown id
     * matches no branch, but it still sets ISNOTIFICATION and triggers the final trip refresh.
     */
    var nameid: String? = null

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        Log.d(TAG, "Message received")
        try {
            // Freshchat is checked first, so its messages never reach the CleverTap check or the
            // name_id dispatch.
            if (Freshchat.isFreshchatNotification(remoteMessage)) {


                // Freshchat notification configuration - try changing sound / icon / color here
                val freshchatNotificationConfig = FreshchatNotificationConfig()
                        .setNotificationSoundEnabled(true)
                        .setSmallIcon(R.drawable.google_play_icon)
                        .setLargeIcon(R.drawable.bounce_logo)
                /* Assign notification configuration to Freshchat instance */Freshchat.getInstance(applicationContext)
                        .setNotificationConfig(freshchatNotificationConfig)

                // The notification config is assigned just above so it is already in place when
                // the SDK builds its notification from this message.
                Freshchat.getInstance(this@MyFirebaseMessagingService).handleFcmMessage(remoteMessage)

                return
            } else if (remoteMessage.data?.size ?: 0 > 0) {
                // CleverTap inspects a Bundle rather than a map, so every data entry is copied in
                // as a string.
                val extras = Bundle()
                remoteMessage.data?.entries?.let {
                    for ((key, value) in it) {
                        extras.putString(key, value)
                    }
                }
                if (CleverTapAPI.getNotificationInfo(extras).fromCleverTap) {
                    val json = JSONObject(remoteMessage.data)
                    try {
                        if (json.has("wzrk_dl")) {
                            handleDeeplink(json, extras)
                        } else {
                            CleverTapAPI.createNotification(applicationContext, extras)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // CleverTap messages always stop here, even when building their notification
                    // threw and was caught above.
                    return
                }
            }
        } catch (e: Throwable) {
            // Anything thrown before one of the returns lands here, and the message then falls
            // through to the name_id handling below.
            Log.d("MYFCMLIST", "Error parsing FCM message", e)
        }

        // Only logged, and each branch reads the booking id again on its own.
        var BOOKING_ID = ""
        if (remoteMessage.data?.size ?: 0 > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            System.out.println("notification data " + remoteMessage.data)
            // Converts the data map into a JSONObject so that nested values can use optString and
            // getString.
            val DBdata = JSONObject(remoteMessage.data)
            try {
                nameid = DBdata.optString("name_id")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (nameid != null) {

                try {

                    // This is set before the modal is parsed, so it stays true even when parsing
                    // fails and no branch runs.
                    Prefs.putBoolean("ISNOTIFICATION", true)

                    // A missing "modal" reads as an empty one, so the verification branches, which
                    // never read the modal, still run. The trip branches read it again themselves.
                    // ISNOTIFICATION has already been set by then.
                    val modal = DBdata.optString("modal", "{}")
                    // A modal that is not valid JSON throws here, which skips every branch and the
                    // final refresh.
                    val modalStr = JSONObject(modal)
                    BOOKING_ID = modalStr.optString("booking_id")
                    Log.d("FirebaseACK", "BookingId: $BOOKING_ID")

                    // Each branch throws JSONException on a missing required key. The catch below
                    // then swallows it, and the rest of that branch plus the final refresh are
                    // skipped.
                    when (nameid) {
                        "cust_start_trip" -> {
                            // Inside this call the acknowledgment is enqueued after booking_id is
                            // read but before msg is read. A modal without "msg" therefore still
                            // sends the acknowledgment but shows no notification.
                            sendNotificationAndACK("cust_start_trip", DBdata)
                            val modaldata = JSONObject(modal)
                            var bookingId = modaldata.getString("booking_id")
                            AppController.getTripRepo().refresh()
                            // The status is set after the refresh call, on the same repository
                            // instance.
                            AppController.getTripRepo().setTripStatus(TripRepo.TripStatus.BIKE_IN_TRIP)
                            Prefs.putLong("timewhenstoped", System.currentTimeMillis())
                            Prefs.putString("client_logging_booking_id", bookingId)
                            // Stored as uptime milliseconds, so it is only comparable with other
                            // SystemClock.uptimeMillis readings taken since the same boot.
                            val currentTime = SystemClock.uptimeMillis().toString()
                            Prefs.putString("starttime", currentTime)
                            // Trip-start rows are stored with 0 as the last argument, and trip-end
                            // rows with 1.
                            val notification = Notification(modaldata.getString("msg"), System.currentTimeMillis().toString(), 0)
                            Dao.getInstance().instertInToNotificationTable(notification)
                            // Start, end and cancel all use the "tripstarted" action. Receivers
                            // tell them apart by the "notify" extra: tripstart, tripended or
                            // tripautocancel.
                            val broadcast = Intent("tripstarted")
                            broadcast.putExtra("notify", "tripstart")
                            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)
                        }

                        "cust_end_trip" -> {

                            sendNotificationAndACK("cust_end_trip", DBdata)
                            // "launch-activity" is required here. If it is missing, the throw
                            // comes after the acknowledgment and notification have already gone
                            // out.
                            val modalEndTrip = DBdata.getString("launch-activity")
                            val dao = Dao.getInstance()
                            dao.instertInToEndTrip(modalEndTrip)
                            AppController.getTripRepo().refresh()
                            AppController.getTripRepo().setTripStatus(TripRepo.TripStatus.TRIP_ENDED)
                            // Clearing the uptime stamp set at trip start marks that no trip is
                            // timing.
                            Prefs.putString("starttime", "")
                            val n = Notification(getString(R.string.your_trip_ended), System.currentTimeMillis().toString(), 1)
                            Dao.getInstance().instertInToNotificationTable(n)
                            val broadcast = Intent("tripstarted")
                            broadcast.putExtra("notify", "tripended")
                            LocalBroadcastManager.getInstance(this)
                                    .sendBroadcast(broadcast)
                            // All three ride services receive a CLOSE intent whichever one was
                            // active, so the end of a trip closes any ride notification.
                            startService(CarnotRideService.buildIntent(this, action = CarnotRideService.NotificationAction.CLOSE))
                            startService(InversRideService.buildIntent(this, action = InversRideService.NotificationAction.CLOSE))
                            startService(CycleRideService.buildIntent(this, action = CycleRideService.NotificationAction.CLOSE))

                        }

                        // No action for these events
                        "cust_bike_delivered" -> {
                        }

                        "runner_start_delivery" -> {
                        }

                        "cancel_trip" -> {

                            // Unlike trip end, cancellation neither stores a notification row nor
                            // changes the trip status itself; it relies on the refresh.
                            sendNotificationAndACK("cancel_trip", DBdata)
                            AppController.getTripRepo().refresh()

                            val broadcast = Intent("tripstarted")
                            broadcast.putExtra("notify", "tripautocancel")
                            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)
                            startService(CarnotRideService.buildIntent(this, action = CarnotRideService.NotificationAction.CLOSE))
                            startService(InversRideService.buildIntent(this, action = InversRideService.NotificationAction.CLOSE))
                            startService(CycleRideService.buildIntent(this, action = CycleRideService.NotificationAction.CLOSE))
                        }

                        "cust_book_pickup" -> {

                            sendNotificationAndACK("cust_book_pickup", DBdata)
                            AppController.getTripRepo().refresh()
                        }

                        "cust_penalty_levied" -> {

                            sendNotificationAndACK("cust_penalty_levied", DBdata)
                            // This flag is only ever set here, never cleared.
                            Prefs.putBoolean("duesHavePenalty", true)
                        }
                        "user_verification_success" -> {
                            // These acknowledgments carry no booking_id.
                            notificationAcknowledgment("user_verification_success")
                            // The launch-activity JSON has a "params" value, which is parsed again
                            // to reach "msg".
                            val launchActivity = DBdata.getString("launch-activity")
                            val modalStr = JSONObject(launchActivity).getString("params")
                            val msg = JSONObject(modalStr).getString("msg")
                            sendNotification(msg)
                            // Success and failure log differently named events:
                            // kyc_verification_successful and kyc_verfication_failure.
                            AppController.getEventHelper().logEvent("kyc_verification_successful")

                            Prefs.putBoolean("shouldShowCongratulatoryLayout", true)
                            Prefs.putBoolean("shouldShowKYCVerifiedSnack", true)

                            // This is a global broadcast, unlike the local trip broadcasts. The
                            // failure branch sends the same action with should_update_kyc set to
                            // true so receivers can tell the two apart.
                            val broadcastIntent = Intent()
                            broadcastIntent.action = "com.weldevel.app.utils.incentive_received"
                            sendBroadcast(broadcastIntent)

                            sendRefreshProfileBroadcast()

                            Prefs.putBoolean("profile_status_changed", true)
                            Log.d("Incentive", "Broadcast sent")
                        }
                        "user_verification_failure" -> {
                            // Called without a booking id, so the request's booking parameters
                            // hold only name_id.
                            notificationAcknowledgment("user_verification_failure")
                            val launchActivity = DBdata.getString("launch-activity")
                            val modalStr = JSONObject(launchActivity).getString("params")
                            val msg = JSONObject(modalStr).getString("msg")
                            sendNotification(msg)
                            AppController.getEventHelper().logEvent("kyc_verfication_failure")
                            sendRefreshProfileBroadcast()

                            Prefs.putBoolean("profile_status_changed", true)
                            val broadcastIntent = Intent()
                            broadcastIntent.putExtra("should_update_kyc", true)
                            broadcastIntent.action = "com.weldevel.app.utils.incentive_received"
                            sendBroadcast(broadcastIntent)
                            Log.d("Incentive", "Broadcast sent")
                        }
                        "update_bike_location" -> {
                            notificationAcknowledgment("update_bike_location")
                            // Uses getString, so the "{}" default applied above does not cover
                            // this branch: a missing modal throws here after the acknowledgment
                            // was enqueued.
                            val modalStr = DBdata.getString("modal")
                            val modalJsonObj = JSONObject(modalStr)
                            AppController.getTripRepo().refresh()

                            val msg = modalJsonObj.getString("msg")
                            // A blank or whitespace-only msg is replaced by the fixed text, so
                            // this event always shows a notification.
                            val notificationMsgToShow = if (msg.isBlank()) "Seems like bike location has updated to more accurate one. Please check the updated bike location in app" else msg
                            sendNotification(notificationMsgToShow)

                        }
                    }
                    // Runs after every branch, including the empty ones and unknown ids. Branches
                    // that already refreshed therefore refresh twice.
                    AppController.getTripRepo().refresh()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)
        // The token argument is not used here; the controller is asked to refresh its FCM token
        // itself.
        AppController.refreshFcmTokenForController(AppController.getInstance(this))
    }

    /**
     * Sent as a global broadcast with only an action and no extras, from both verification
     * branches.
     */
    private fun sendRefreshProfileBroadcast() {
        val broadcastIntent = Intent()
        broadcastIntent.action = "com.weldevel.app.utils.refresh_profile"
        sendBroadcast(broadcastIntent)
    }


    /**
     * Builds the notification for CleverTap messages that carry "wzrk_dl", using the payload keys
     * "nt" (title), "nm" (text) and "wzrk_dl" (link).
     */
    private fun handleDeeplink(string: JSONObject, extras: Bundle) {
        val CHANNEL_ID = "my_channel_01"
        val context: Context = this
        val CHANNEL_NAME = getString(R.string.app_name) //The user-visible name of the channel.
        val CHANNEL_DESCRIPTION = "WeldeVel"
        val contentView = RemoteViews(applicationContext.packageName,
                R.layout.custom_push)
        contentView.setImageViewResource(R.id.image,
                R.drawable.ic_bounce)
        // getString throws when "nm" is absent. The caller's catch then logs the error and no
        // notification is shown, even though the title and text below use optString.
        contentView.setTextViewText(R.id.text,
                string.getString("nm"))
        val postTime = System.currentTimeMillis()
        val style = NotificationCompat.BigTextStyle()
        val intent = Intent(context, HomeActivity::class.java)
        //add any data to intent
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.action = Intent.ACTION_VIEW
        // The deep link becomes the intent's data with ACTION_VIEW, and all payload extras travel
        // with it, so HomeActivity can read both when tapped.
        intent.data = Uri.parse(string.getString("wzrk_dl"))
        intent.putExtras(extras)
        // FLAG_ONE_SHOT lets the pending intent fire only once, so a second tap on the same
        // notification does nothing.
        val pintent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_ONE_SHOT)
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The channel id matches CHANNEL_ID, which the O-and-above branch creates before posting.
        val mBuilder = NotificationCompat.Builder(context, "my_channel_01").setOngoing(true)
                .setContentTitle(string.optString("nt"))
                .setContentText(string.optString("nm"))
                .setStyle(style)
                .setSound(alarmSound)
                .setWhen(postTime)
                .setContentIntent(pintent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.notification_transparent_icon)
            mBuilder.setColor(ContextCompat.getColor(context, R.color.feedback_submit_btn_color))
        } else {
            mBuilder.setSmallIcon(R.drawable.google_play_icon)
        }
        // On O and above the channel is created before each post, and notification id 1 is used;
        // older versions use id 0. Either way each new post replaces the previous one, so at most
        // one of these notifications is visible at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a notification and set the notification channel.
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val mChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
            mChannel.description = CHANNEL_DESCRIPTION
            mChannel.enableLights(true)
            mChannel.lightColor = ContextCompat.getColor(applicationContext, R.color.colorPrimary)
            notificationManager.createNotificationChannel(mChannel)
            notificationManager.notify(1, mBuilder.build())
        } else {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(0, mBuilder.build())

        }

    }

    /**
     * Posts the given text as an ongoing notification titled with the app name. BigTextStyle lets
     * long messages expand fully, and a tap opens HomeActivity.
     */
    private fun sendNotification(remoteMessage: String) {
        val CHANNEL_ID = "my_channel_01"
        val context: Context = this
        val CHANNEL_NAME = getString(R.string.app_name)
        val postTime = System.currentTimeMillis()
        val style = NotificationCompat.BigTextStyle()
        style.bigText(remoteMessage)
        val intent = Intent(context, HomeActivity::class.java)
                .apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) }
        // This uses request code 0 and one-shot, like the deep-link notification, but the intent
        // has no data or action.
        val pintent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_ONE_SHOT)
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val mBuilder = NotificationCompat.Builder(context, CHANNEL_ID).setOngoing(true)
                .setContentTitle(CHANNEL_NAME)
                .setContentText(remoteMessage)
                .setStyle(style)
                .setSound(alarmSound)
                .setWhen(postTime)
                .setContentIntent(pintent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.notification_transparent_icon)
            mBuilder.setColor(ContextCompat.getColor(context, R.color.feedback_submit_btn_color))
        } else {
            mBuilder.setSmallIcon(R.drawable.google_play_icon)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a notification and set the notification channel.
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val mChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
            // Both notification builders use the same channel id and name, so whichever creates
            // the channel first sets its settings.
            mChannel.description = "WeldeVel"
            mChannel.enableLights(true)
            mChannel.lightColor = ContextCompat.getColor(applicationContext, R.color.colorPrimary)
            notificationManager.createNotificationChannel(mChannel)
            notificationManager.notify(1, mBuilder.build())
        } else {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(0, mBuilder.build())


        }
    }

    /**
     * Reads "modal" as a JSON string, then sends the acknowledgment with its booking_id before
     * showing its msg. Example: modal "{\"booking_id\":\"B1\",\"msg\":\"Trip started\"}"
     * acknowledges B1 and then notifies "Trip started".
     */
    private fun sendNotificationAndACK(nameid: String, jsonMessage: JSONObject) {
        val modalStr: String = jsonMessage.getString("modal")
        val modalStrJson = JSONObject(modalStr)
        val BOOKING_ID: String = modalStrJson.getString("booking_id")

        notificationAcknowledgment(nameid, BOOKING_ID)
        val msg: String = modalStrJson.getString("msg")
        sendNotification(msg)
    }

    /**
     * Sends the server a fire-and-forget acknowledgment. name_id is always included, and
     * booking_id only when one is given. The last stored coordinates go in a separate map, with
     * fixed fallbacks when none are stored.
     */
    private fun notificationAcknowledgment(nameid: String, bookingId: String? = null) {
        val bookingParams = HashMap<String, String>()
        bookingId?.let {
            bookingParams["booking_id"] = it
        }
        bookingParams["name_id"] = nameid
        val params = HashMap<String, String>()
        params["lat"] = Prefs.getString(ApiControllerHolder.getLatitudeKey(), "12.95396")
        params["lon"] = Prefs.getString(ApiControllerHolder.getLongitudeKey(), "77.4908531")

        // The call is enqueued asynchronously, so this method returns before the server replies.
        // The outcome is only logged and is never retried.
        val serviceresponse = ApiService.ApiServiceInteractor.create().NotificationAcknowledgment(ApiControllerHolder.getRequestHeader(),
                Prefs.getString("PERMANT_TOKEN", ""), params, bookingParams)
        println("serviceresponse" + serviceresponse.toString())
        serviceresponse.enqueue(object : Callback<JsonObject> {
            // Any non-2xx reply counts as unsuccessful and logs its HTTP status code.
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                try {
                    if (response.isSuccessful)
                        Log.e("Successful ACK", "notification acknowlegde successfull")
                    else
                        Log.e("Successful ACK", "notification acknowlegde unsuccessfull " + response.code())
                } catch (e: Exception) {
                    println("printracktrace" + e.toString())
                    e.printStackTrace()
                }
            }

            // Network or conversion failures only print a stack trace; nothing is retried.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }
}
