/*
 * Defines the event-sending contract for analytics services, and an in-memory base that records
 * events and user properties, used unchanged by the core, attribution and Firebase helpers.
 */
package com.weldevel.app.analytics

import android.content.Context

/** Sends the app's events to one analytics service. */
interface AnalyticsHelper {
    fun track(event: String, properties: Map<String, Any?>? = emptyMap())

    /**
     * Same as track with the default empty properties.
     */
    fun logEvent(event: String) = track(event)

    /** Sets properties of the user (not of one event). */
    fun setUserAttributes(properties: Map<String, Any?>)
}

/** Keeps the events for a service that sends them on. */
abstract class EventLog : AnalyticsHelper {
    /**
     * Events in the order they were tracked; nothing here sends or removes them.
     */
    val events = mutableListOf<Pair<String, Map<String, Any?>>>()
    val userAttributes = HashMap<String, Any?>()

    override fun track(event: String, properties: Map<String, Any?>?) {
        // Null properties are stored as an empty map.
        events.add(event to properties.orEmpty())
    }

    override fun setUserAttributes(properties: Map<String, Any?>) {
        // A key already set is overwritten by the newer value.
        userAttributes.putAll(properties)
    }
}

/** The app's own event log. */
class CoreAnalyticsHelper(val context: Context) : EventLog()

/** Install attribution (AppsFlyer). */
class AppsFlyerHelper(val context: Context) : EventLog()

/** Firebase Analytics. */
class FirebaseAnalyticsHelper(val context: Context) : EventLog()
