/*
 * Reads the backend settings from the application on every access, none cached here, and redirects
 * URLs to another server when a system property is set.
 */
package com.weldevel.app

import android.content.Context
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

/** The backend as the app is set up to reach it: base URL, app token, session, and a client. */
class ApiConfig private constructor(private val app: BaseApplication) {
    val baseUrl: String get() = app.baseUrl()
    val appToken: String get() = app.getAppToken()
    val sessionId: String get() = app.currentRideSessionId()

    fun buildUrl(): String = "$baseUrl/"

    fun buildClient(): OkHttpClient = app.httpClient()

    companion object {
        /** The setting (a system property) that points every base URL at another server, such as a local stand-in. */
        const val SETTING = "weldevel.api.url"

        @JvmStatic
        fun get(context: Context) = ApiConfig(App.get(context))

        /** The given URL, or with the setting its scheme, host and port replaced by the setting's (the path kept as given). */
        @JvmStatic
        fun url(given: String): String {
            // With no setting the URL is kept as given; a malformed setting makes toHttpUrl throw.
            val base = System.getProperty(SETTING)?.toHttpUrl() ?: return given
            val url = given.trim()
            val origin = Regex("^[a-zA-Z]+://[^/]+").find(url)?.value ?: return given
            // The port is always written out, since HttpUrl supplies the scheme's default when the
            // setting names none; everything after the host, query included, is kept.
            return "${base.scheme}://${base.host}:${base.port}" + url.substring(origin.length)
        }
    }
}
