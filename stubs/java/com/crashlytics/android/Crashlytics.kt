// Stand-in for Crashlytics (a crash reporting service, not served here): keeps the lines logged.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit {
    companion object {
        val lines = mutableListOf<String?>()

        @JvmStatic
        fun log(message: String?) {
            lines.add(message)
        }
    }
}
