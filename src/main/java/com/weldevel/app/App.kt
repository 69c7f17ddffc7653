package com.weldevel.app

import android.content.Context

/** Finds the [BaseApplication] from any context of the app. */
object App {
    @JvmStatic
    fun get(context: Context): BaseApplication = context.applicationContext as BaseApplication
}
