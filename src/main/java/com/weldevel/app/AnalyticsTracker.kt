/*
 * Gives screens the core analytics log held by the application, and opens React Native screens
 * through the application while logging each opening.
 */
package com.weldevel.app

import android.app.Activity
import android.content.Context
import com.weldevel.app.analytics.AnalyticsHelper

/** The analytics a screen reports to: the app's core event log. */
object AnalyticsTracker {
    @JvmStatic
    fun getInstance(context: Context): AnalyticsHelper = App.get(context).getCoreAnalyticsHelper()
}

/** Opens the app's screen [screen] (a React Native module) and reports that it was opened. */
fun openScreen(tracker: AnalyticsHelper, activity: Activity, screen: String, startInRoot: Boolean) {
    // Logged before the start call, so the event is recorded even if opening the screen fails.
    tracker.track("Screen Opened", mapOf("screen" to screen))
    App.get(activity).startReactActivityInstance(activity, screen, startInRoot, null, false)
}
