// Stand-in for Crashlytics (a crash reporting service, not served here): keeps the lines and
// exceptions logged.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit {
    companion object {
        val lines = mutableListOf<String?>()

        val exceptions = mutableListOf<Throwable>()

        @JvmStatic
        fun log(message: String?) {
            lines.add(message)
        }

        @JvmStatic
        fun log(priority: Int, tag: String?, message: String?) {
            // Not echoed to logcat, unlike the real three-argument log.
            lines.add("$tag: $message")
        }

        @JvmStatic
        fun logException(throwable: Throwable) {
            exceptions.add(throwable)
        }
    }
}
