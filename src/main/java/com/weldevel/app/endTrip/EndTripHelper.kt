/*
 * Two actions with no shared state: one stores a booking id in preferences, the other sends an
 * in-process broadcast.
 */
package com.weldevel.app.endTrip

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pixplicity.easyprefs.library.Prefs

/** What ending a trip from a React Native screen does. */
object EndTripHelper {
    object EndTripActions {
        /** The trip could not end in the app: customer care takes the booking, shown on the next home screen. */
        fun redirect(bookingId: String) {
            // A later call overwrites the stored id.
            Prefs.putString("redirect_to_cc_booking_id", bookingId)
        }

        /** Tells the open screens the trip ended, as the trip-ended push does. */
        fun endTrip(context: Context) {
            // Only receivers registered in this process for the tripstarted action get it, and
            // they tell it apart by notify = tripended.
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("tripstarted").putExtra("notify", "tripended"))
        }
    }
}
