package com.weldevel.app.controller

import com.pixplicity.easyprefs.library.Prefs

/** Entry to the shared API settings. */
object ApiController {
    @JvmField
    val apiControllerHolder = ApiControllerHolder()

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
