package com.weldevel.app.analytics

import android.content.Context

/** Sends the app's events to one analytics service. */
interface AnalyticsHelper {
    fun track(event: String, properties: Map<String, Any> = emptyMap())
}

/** Keeps the events for a service that sends them on. */
abstract class EventLog : AnalyticsHelper {
    val events = mutableListOf<Pair<String, Map<String, Any>>>()

    override fun track(event: String, properties: Map<String, Any>) {
        events.add(event to properties)
    }
}

/** The app's own event log. */
class CoreAnalyticsHelper(val context: Context) : EventLog()

/** Install attribution (AppsFlyer). */
class AppsFlyerHelper(val context: Context) : EventLog()

/** Firebase Analytics. */
class FirebaseAnalyticsHelper(val context: Context) : EventLog()
