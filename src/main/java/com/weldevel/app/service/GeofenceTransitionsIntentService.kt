/*
 * Handles geofence transition intents from Play services location on the IntentService worker
 * thread. An event with an error is dropped silently, and only exit transitions lead to any
 * action. Those also need the remote-config flag to be on and the current trip to be in
 * BIKE_IN_TRIP. When all of that holds, it tracks an analytics event and shows a notification that
 * opens the home activity. It then posts true to the app's out-of-fence LiveData.
 */
package com.weldevel.app.service

import android.app.IntentService
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.weldevel.com.mapview.R
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.weldevel.app.App
import com.weldevel.app.root.TripRepo

class GeofenceTransitionsIntentService : IntentService(GeofenceTransitionsIntentService::class.simpleName) {

    private val TAG = "GeoFenceService"

    override fun onHandleIntent(intent: Intent?) {
        val geofencingEvent = GeofencingEvent.fromIntent(intent)

        if (geofencingEvent.hasError()) {
            return
        }

        // Get the transition type.
        when (geofencingEvent.geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_EXIT -> {
                // Without a fetched value this reads false, so exits are ignored.
                if (FirebaseRemoteConfig.getInstance().getBoolean("enable_ooc_fence_notif")) {
                    // A missing trip or null status skips everything.
                    TripRepo.getCurrentTripData()?.tripStatus?.let { status ->
                        if (status == TripRepo.TripStatus.BIKE_IN_TRIP) {
                            sendNotification()
                            // postValue is used because this runs off the main thread.
                            App.get(application).oocLiveData().postValue(true)
                        }
                    }
                }
            }
        }
    }

    private fun sendNotification() {
        App.get(baseContext).getCoreAnalyticsHelper().track("OOC Notif Shown", hashMapOf<String, Any>())
        val intent = App.get(baseContext).getHomeActivityIntent(baseContext)
        val contentIntent = PendingIntent.getActivity(this, 0, intent, 0)
        // On Android 8 and later, nothing appears unless a channel with this id exists.
        val builder = NotificationCompat.Builder(this, "id-Notifications")
                .setSmallIcon(R.drawable.notification_transparent_icon)
                .setContentTitle(FirebaseRemoteConfig.getInstance().getString("ooc_notif_title"))
                .setContentText(FirebaseRemoteConfig.getInstance().getString("ooc_notif_text"))
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
        // Reusing id 0 means a later exit replaces the shown notification instead of adding
        // another.
        NotificationManagerCompat.from(this).notify(0, builder.build())

    }
}
