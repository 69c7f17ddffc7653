/*
 * Lets JavaScript show a native toast by mapping a numeric duration onto a Toast length and
 * building the toast through ToastHelper with the React application context.
 */
package com.weldevel.app.react

import android.widget.Toast
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.weldevel.app.utils.ToastHelper

@ReactModule(name = ToastModule.NAME)
class ToastModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    companion object {
        /**
         * JavaScript finds this module under this registered name, which differs from the class
         * name.
         */
        const val NAME = "ToastUtil"
    }

    override fun getName(): String {
        return NAME;
    }

    @ReactMethod
    fun showToast(message: String, duration: Int) {
        // Any duration other than long falls back to short
        val len = when (duration) {
            // Only 1 selects the long length; for example 0, 2 or -1 all give the short one.
            1 -> {
                Toast.LENGTH_LONG
            }
            else -> {
                Toast.LENGTH_SHORT
            }
        }
        val toast = ToastHelper.makeText(reactApplicationContext, message, len)
        toast.show()
    }
}
