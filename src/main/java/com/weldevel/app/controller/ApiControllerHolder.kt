/*
 * Reads the app token from preferences on each call and supplies the fixed preference key names
 * and the header map the API layer uses.
 */
package com.weldevel.app.controller

import com.pixplicity.easyprefs.library.Prefs

/** The app token and the preference keys the API layer shares. */
class ApiControllerHolder {
    /**
     * Instance form of appToken(), read afresh each time.
     */
    fun getAppToken(): String = appToken()

    companion object {
        /** The token this install was given by the server, empty until then. */
        @JvmStatic
        fun appToken(): String = Prefs.getString("APP_TOKEN", "")

        // These return key names, not the stored values.
        @JvmStatic
        fun fcmKey() = "FCM_TOKEN"

        @JvmStatic
        fun latKey() = "CURRENT_LAT"

        @JvmStatic
        fun lonKey() = "CURRENT_LNG"

        @JvmStatic
        fun getLatitudeKey() = latKey()

        @JvmStatic
        fun getLongitudeKey() = lonKey()

        /** The headers the push acknowledgement sends besides the user token. */
        @JvmStatic
        fun getRequestHeader(): Map<String, String> = mapOf("AppToken" to appToken())
    }
}
