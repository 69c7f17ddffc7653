package com.weldevel.app.analytics

import android.content.Context

/** Sends the app's events to one analytics service. */
interface AnalyticsHelper

/** The app's own event log. */
class CoreAnalyticsHelper(val context: Context) : AnalyticsHelper

/** Install attribution (AppsFlyer). */
class AppsFlyerHelper(val context: Context) : AnalyticsHelper

/** Firebase Analytics. */
class FirebaseAnalyticsHelper(val context: Context) : AnalyticsHelper
