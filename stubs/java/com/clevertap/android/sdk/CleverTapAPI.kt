// Stand-in for the CleverTap SDK (an analytics and push service, not served here): keeps what the app
// reports in memory and creates the notification channel it asks for.
package com.clevertap.android.sdk

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.location.Location
import android.os.Bundle

class CleverTapAPI private constructor() {
    var optOut = false
        private set
    var deviceNetworkInfoReporting = false
        private set
    var fcmToken: String? = null
        private set
    var location: Location? = null
        private set

    fun setOptOut(optOut: Boolean) { this.optOut = optOut }
    fun enableDeviceNetworkInfoReporting(enabled: Boolean) { deviceNetworkInfoReporting = enabled }
    fun pushFcmRegistrationId(token: String, register: Boolean = true) { fcmToken = if (register) token else null }
    fun setLocation(location: Location) { this.location = location }

    /** Whether a push came from CleverTap (its messages carry "wzrk_" keys). */
    class NotificationInfo(@JvmField val fromCleverTap: Boolean)

    companion object {
        private val instance = CleverTapAPI()

        /** The CleverTap pushes this stand-in was asked to show. */
        val shownNotifications = mutableListOf<Bundle>()

        @JvmStatic
        fun getNotificationInfo(extras: Bundle?) =
            NotificationInfo(extras?.keySet()?.any { it.startsWith("wzrk_") } == true)

        @JvmStatic
        fun createNotification(context: Context, extras: Bundle) {
            // Only records the extras; the SDK builds and posts the notification.
            shownNotifications.add(extras)
        }

        @JvmStatic
        fun getDefaultInstance(context: Context): CleverTapAPI? = instance

        @JvmStatic
        fun createNotificationChannel(context: Context, id: String, name: CharSequence, description: String, importance: Int, showBadge: Boolean) {
            val channel = NotificationChannel(id, name, importance)
            channel.description = description
            channel.setShowBadge(showBadge)
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }
}
