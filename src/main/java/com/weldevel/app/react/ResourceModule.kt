/*
 * Exposes a React Native method that looks up a raw resource by name, reads the whole file as text
 * and hands that text to JavaScript through a callback.
 */
package com.weldevel.app.react

import android.os.Handler
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = ResourceModule.NAME)
class ResourceModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    companion object {
        const val NAME = "ResourceModule"
    }

    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    fun getJsonResource(
        resource: String,
        callback: Callback
    ) {
        // The no-argument Handler posts to the calling thread's Looper, so the read runs after
        // this method has returned rather than inside it.
        Handler().post {
            // getIdentifier returns 0 for an unknown name, and openRawResource then throws
            // Resources.NotFoundException, so the callback is never invoked.
            val stream = reactApplicationContext.resources.openRawResource(reactApplicationContext.resources.getIdentifier(resource, "raw", reactApplicationContext.packageName))
            val result = stream.bufferedReader().use { it.readText() }
            callback.invoke(result)
        }
    }
}
