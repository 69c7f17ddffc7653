// Stand-in for the CleverTap SDK's lifecycle hook (an analytics service, not served here).
package com.clevertap.android.sdk

import android.app.Application

object ActivityLifecycleCallback {
    @JvmStatic
    fun register(application: Application) {
        // Only fetches the instance; the SDK's register also hooks activity lifecycle callbacks.
        CleverTapAPI.getDefaultInstance(application)
    }
}
