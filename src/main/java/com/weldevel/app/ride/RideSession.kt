/*
 * Holds a session id and a restored flag; restore sets the flag and does nothing else.
 */
package com.weldevel.app.ride

import android.content.Context

/** One app-use session, identified by [sessionId]; [restored] tells one carried over from a past start. */
class RideSession(private val id: String) {
    var restored = false
        private set

    fun sessionId(): String = id

    fun restore(context: Context) {
        restored = true
    }
}
