/*
 * Collects, for Kotlin and Java callers, the stored app token, the preference key names for the
 * current location and the long-ride search window. Every getter reads preferences afresh and
 * returns an empty string when nothing is stored.
 */
package com.weldevel.app.controller

import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.ApiConfig

/** Entry to the shared API settings. */
object ApiController {
    @JvmField
    val apiControllerHolder = ApiControllerHolder()

    /** The app token, for callers that read it as a value. */
    val appToken: String get() = ApiControllerHolder.appToken()

    @JvmStatic
    fun appToken(): String = ApiControllerHolder.appToken()

    /** The legacy server, where trip images live. */
    @JvmStatic
    fun baseUrl(): String = ApiConfig.url("https://scooters.example")

    /**
     * Returns the key name under which the latitude is stored, not a latitude.
     */
    @JvmStatic
    fun latitudeKey() = ApiControllerHolder.latKey()

    @JvmStatic
    fun longitudeKey() = ApiControllerHolder.lonKey()

    /** The rental window the user searched for (long rides), as the search screen stored it. */
    @JvmStatic
    fun getStartDate(): String = Prefs.getString("start_date", "")

    @JvmStatic
    fun getEndDate(): String = Prefs.getString("end_date", "")

    @JvmStatic
    fun getStartTime(): String = Prefs.getString("start_time", "")

    @JvmStatic
    fun getEndTime(): String = Prefs.getString("end_time", "")
}
