/*
 * Builds a toast with a short default duration and returns it unshown; callers must call show().
 */
package com.weldevel.app.utils

import android.content.Context
import android.widget.Toast

/** Makes the app's toasts. */
object ToastHelper {
    @JvmStatic
    @JvmOverloads
    fun makeText(context: Context, text: CharSequence, duration: Int = Toast.LENGTH_SHORT): Toast = Toast.makeText(context, text, duration)
}
