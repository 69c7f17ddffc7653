/*
 * Holds the trip state and the action that set it as process-wide values, starting at IDLE with no
 * action; other code can read both but change them only through updateState. getBookingDetails
 * turns the stored booking JSON back into BookingDetails with Gson.
 */
package com.weldevel.app.trip

import com.google.gson.Gson
import com.weldevel.app.models.BookingDetails
import com.weldevel.app.models.Dao

/** Where the user is in a trip. */
enum class TripState { IDLE, BOOKED, IN_TRIP, ENDED }

/** What moved the trip to its state. */
enum class TripAction { API_RESULT_BOOK, API_RESULT_START_TRIP, API_RESULT_END_TRIP, API_RESULT_SUBMIT_FEEDBACK }

/** The trip state machine and the current booking's details. */
object TripManager {
    var state = TripState.IDLE
        private set
    var lastAction: TripAction? = null
        private set

    @JvmStatic
    fun updateState(state: TripState, action: TripAction) {
        // State and action are replaced together with whatever the caller passes; nothing here
        // limits which state may follow which.
        this.state = state
        lastAction = action
    }

    /** The current booking, as stored with [Dao.insertBooking]; null when there is none. */
    @JvmStatic
    fun getBookingDetails(): BookingDetails? = Dao.getInstance().readBooking()?.let { Gson().fromJson(it, BookingDetails::class.java) }
}
