/*
 * Forwards to ApiControllerHolder. The API key is the stored app token, and the two keys are
 * preference key names rather than coordinates.
 */
package com.weldevel.app.controller

/** The API key and preference keys, as the older screens ask for them. */
object Utilobj {
    @JvmStatic
    fun getApiKey(): String = ApiControllerHolder.appToken()

    @JvmStatic
    fun getLatitudeKey() = ApiControllerHolder.getLatitudeKey()

    @JvmStatic
    fun getLongitudeKey() = ApiControllerHolder.getLongitudeKey()
}
