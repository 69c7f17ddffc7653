// Stand-in for Fabric (the crash reporting service's host, not served here): remembers the kits started.
package io.fabric.sdk.android

import android.content.Context

interface Kit

object Fabric {
    val kits = mutableListOf<Kit>()

    @JvmStatic
    fun isInitialized() = kits.isNotEmpty()

    @JvmStatic
    fun with(context: Context, vararg kits: Kit) {
        this.kits.addAll(kits)
    }
}
