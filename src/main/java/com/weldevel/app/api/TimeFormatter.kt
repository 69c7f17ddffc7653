/*
 * Fills a time placeholder in URL templates and formats durations as hours, minutes and seconds.
 */
package com.weldevel.app.api

/** Times as the app shows and sends them. */
object TimeFormatter {
    /** A URL template with "{time}" filled with the current time (milliseconds). */
    @JvmStatic
    fun format(template: String?): String? = template?.replace("{time}", System.currentTimeMillis().toString())

    /** A length of time as hours, minutes and seconds ("01:02:03"); nothing below zero. */
    @JvmStatic
    fun formatDuration(millis: Long): String {
        // Leftover milliseconds are dropped and hours don't wrap: 3,723,999 ms gives 01:02:03, and
        // 90,000,000 gives 25:00:00.
        val seconds = millis.coerceAtLeast(0) / 1000
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
