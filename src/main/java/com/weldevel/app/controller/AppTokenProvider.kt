/*
 * Returns the app token, read from preferences on every call.
 */
package com.weldevel.app.controller

/** The app token for callers outside the API layer. */
object AppTokenProvider {
    @JvmStatic
    fun getAppToken(): String = ApiControllerHolder.appToken()
}
