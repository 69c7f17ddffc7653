/*
 * Names the states of a trip and matches them from strings regardless of case.
 */
package com.weldevel.app.bookingHistory.history.data

/** Where a trip of the history stands. */
enum class TripStatus {
    UPCOMING, IN_TRIP, COMPLETED, CANCELLED;

    /**
     * For example, "completed" gives COMPLETED, and null gives null.
     */
    companion object {
        /** The status named by [status], in any case; null for a name it does not know. */
        @JvmStatic
        fun fromString(status: String?): TripStatus? = values().firstOrNull { it.name.equals(status, ignoreCase = true) }
    }
}
