package com.weldevel.app.api

/** Times as the app shows and sends them. */
object TimeFormatter {
    /** A URL template with "{time}" filled with the current time (milliseconds). */
    @JvmStatic
    fun format(template: String?): String? = template?.replace("{time}", System.currentTimeMillis().toString())
}
