package com.weldevel.app

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/**
 * Where the backend is. The app names its hosts; the setting `weldevel.api.url` (a system property)
 * points every client at another server instead, such as a local stand-in.
 */
object ApiConfig {
    const val SETTING = "weldevel.api.url"

    /** The request, sent to the configured server when the setting is given. */
    @JvmStatic
    fun redirect(request: Request): Request {
        val base = System.getProperty(SETTING)?.toHttpUrl() ?: return request
        val url = request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
        return request.newBuilder().url(url).build()
    }
}
