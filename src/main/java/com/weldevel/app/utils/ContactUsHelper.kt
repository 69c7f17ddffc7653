/*
 * Reads the customer-care settings from Firebase Remote Config and opens the dialer or a mail app
 * with them. Each getter reads the current config value at call time, so values activated later
 * take effect on the next call.
 */
package com.weldevel.app.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** How the user reaches customer care: numbers and address from remote config. */
object ContactUsHelper {
    @JvmStatic
    fun shouldCall(): Boolean = FirebaseRemoteConfig.getInstance().getBoolean("contact_us_call")

    @JvmStatic
    fun email(): String = FirebaseRemoteConfig.getInstance().getString("contact_us_email")

    @JvmStatic
    fun phone(): String = FirebaseRemoteConfig.getInstance().getString("contact_us_phone")

    /** Calls customer care. */
    @JvmStatic
    fun callCustomerCare(activity: Activity, appVersion: String, bookingId: String?) {
        // ACTION_DIAL only fills the number into the dialer; the user still places the call, so no
        // call permission is needed.
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone())))
    }

    /** Writes to customer care about a booking, with the app version. */
    @JvmStatic
    fun openContactUs(activity: Activity, appVersion: String, bookingId: String?) {
        // SENDTO with a mailto URI limits the choice to mail apps; the subject carries the booking
        // id and the app version.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email()))
            .putExtra(Intent.EXTRA_SUBJECT, "Booking $bookingId (app $appVersion)")
        activity.startActivity(intent)
    }
}
