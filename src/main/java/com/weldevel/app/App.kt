/*
 * Gets the app's BaseApplication from any Context; it fails with a cast error if the application
 * is another class.
 */
package com.weldevel.app

import android.content.Context

/** Finds the [BaseApplication] from any context of the app. */
object App {
    @JvmStatic
    fun get(context: Context): BaseApplication = context.applicationContext as BaseApplication

    /** The app's object graph: [get] gives the application that holds it. */
    val component get() = this
}
