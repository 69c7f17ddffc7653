/*
 * Tells whether the device has a connected network right now.
 */
package com.weldevel.app.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    /**
     * A missing service or no active network gives false rather than throwing.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean =
        context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true
}
