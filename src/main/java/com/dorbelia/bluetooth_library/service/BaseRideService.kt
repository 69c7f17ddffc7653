/*
 * Keeps a ride service in the foreground by posting one ongoing, app-labelled notification through
 * startForeground. On API 26 and later it first creates a low-importance channel.
 */
package com.dorbelia.bluetooth_library.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

/** A ride service that keeps the vehicle's Bluetooth link alive in the foreground. */
abstract class BaseRideService : Service() {

    enum class BikeStatus { LOCK, UNLOCK, LOCK_SECURE, ERROR }

    /** Shows (or refreshes) the ongoing ride notification that keeps the service in the foreground. */
    fun updateNotification() {
        val title = applicationInfo.loadLabel(packageManager).toString()
        // Channels exist only from API 26; creating one with an existing id just updates it, so
        // this can run on every refresh.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(RIDE_CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notification = NotificationCompat.Builder(this, RIDE_CHANNEL_ID)
            .setOngoing(true)
            .setContentTitle(title)
            .setContentText("Ride in progress")
            .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
            .build()
        // The fixed id means each call replaces the same notification rather than adding one.
        startForeground(RIDE_NOTIFICATION_ID, notification)
    }

    fun runBaseAction() = updateNotification()

    companion object {
        const val RIDE_CHANNEL_ID = "20035"
        const val RIDE_NOTIFICATION_ID = 20035
    }
}
