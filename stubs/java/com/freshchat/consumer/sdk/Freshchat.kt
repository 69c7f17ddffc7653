// Stand-in for the Freshchat SDK (an in-app support chat service, not served here): it recognises its
// own pushes (data "source" = "freshchat") and keeps the ones handed to it with the notification
// settings they are to be shown with.
package com.freshchat.consumer.sdk

import android.content.Context
import com.google.firebase.messaging.RemoteMessage

class FreshchatNotificationConfig {
    var soundEnabled = false
        private set
    var smallIcon = 0
        private set
    var largeIcon = 0
        private set

    fun setNotificationSoundEnabled(enabled: Boolean) = apply { soundEnabled = enabled }
    fun setSmallIcon(icon: Int) = apply { smallIcon = icon }
    fun setLargeIcon(icon: Int) = apply { largeIcon = icon }
}

class Freshchat private constructor() {
    var notificationConfig: FreshchatNotificationConfig? = null
        private set
    val messages = mutableListOf<RemoteMessage>()

    fun setNotificationConfig(config: FreshchatNotificationConfig) { notificationConfig = config }
    /**
     * Only stores the message; unlike the Freshchat SDK, no notification is shown.
     */
    fun handleFcmMessage(message: RemoteMessage) { messages.add(message) }

    companion object {
        private val instance = Freshchat()

        @JvmStatic
        fun getInstance(context: Context) = instance

        @JvmStatic
        fun isFreshchatNotification(message: RemoteMessage) = message.data["source"] == "freshchat"
    }
}
