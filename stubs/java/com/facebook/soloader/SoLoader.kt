// Stand-in for SoLoader (React Native's native library loader; no native engine runs on the JVM).
package com.facebook.soloader

import android.content.Context

object SoLoader {
    var initialized = false
        private set

    @JvmStatic
    fun init(context: Context, nativeExopackage: Boolean = false) {
        // Only sets the flag; unlike SoLoader, nothing is unpacked or loaded.
        initialized = true
    }
}
