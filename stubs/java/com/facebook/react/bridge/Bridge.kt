// Stand-in for React Native's bridge types (no JavaScript engine on the JVM): maps are plain maps that
// a caller reads back, modules are objects a caller invokes.
package com.facebook.react.bridge

import android.app.Activity
import android.app.Application
import android.content.ContextWrapper

interface NativeModule {
    fun getName(): String
}

/** What a native method answers JavaScript with. */
fun interface Callback {
    fun invoke(vararg args: Any?)
}

/** Marks a method JavaScript can call. */
@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod

open class ReactContext(base: android.content.Context) : ContextWrapper(base) {
    /** The activity in front, as the host last resumed it. */
    var currentActivity: Activity? = null
}

class ReactApplicationContext(val application: Application) : ReactContext(application)

abstract class ReactContextBaseJavaModule(protected val reactApplicationContext: ReactApplicationContext) : NativeModule {
    protected val currentActivity: Activity? get() = reactApplicationContext.currentActivity
}

interface ReadableMap {
    fun hasKey(name: String): Boolean
    fun getString(name: String): String?
    fun getBoolean(name: String): Boolean
    fun getDouble(name: String): Double
    fun toHashMap(): HashMap<String, Any?>
}

interface WritableMap : ReadableMap {
    fun putString(key: String, value: String?)
    fun putDouble(key: String, value: Double)
    fun putBoolean(key: String, value: Boolean)
}

class JavaOnlyMap : WritableMap {
    private val values = HashMap<String, Any?>()
    override fun hasKey(name: String) = values.containsKey(name)
    override fun getString(name: String) = values[name] as String?
    override fun getDouble(name: String) = values[name] as Double
    override fun getBoolean(name: String) = values[name] as Boolean
    override fun toHashMap() = HashMap(values)
    override fun putString(key: String, value: String?) { values[key] = value }
    override fun putDouble(key: String, value: Double) { values[key] = value }
    override fun putBoolean(key: String, value: Boolean) { values[key] = value }
    override fun toString() = values.toString()
}

object Arguments {
    /**
     * Returns a plain JavaOnlyMap, where React Native returns a WritableNativeMap that needs its
     * native library.
     */
    @JvmStatic
    fun createMap(): WritableMap = JavaOnlyMap()
}
