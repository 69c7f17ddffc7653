// Stand-in for React Native's host classes: no JavaScript engine runs on the JVM. The root view shows
// the name of the module it was asked to start; native modules are plain objects that callers invoke.
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.common.LifecycleState
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler

interface ReactPackage {
    fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = emptyList()
}

abstract class ReactNativeHost(val application: Application) {
    abstract fun getUseDeveloperSupport(): Boolean
    abstract fun getPackages(): List<ReactPackage>
}

abstract class ReactActivity : AppCompatActivity(), DefaultHardwareBackBtnHandler

class ReactInstanceManager internal constructor(val application: Application, val packages: List<ReactPackage>, var lifecycleState: LifecycleState) {
    private var backHandler: DefaultHardwareBackBtnHandler? = null

    val reactContext = ReactApplicationContext(application)

    /** The native modules every package gives, made once for the whole app. */
    val nativeModules: List<NativeModule> by lazy { packages.flatMap { it.createNativeModules(reactContext) } }

    /** The module JavaScript knows by [name]. */
    fun module(name: String): NativeModule = nativeModules.first { it.getName() == name }

    fun onHostResume(activity: Activity) {
        reactContext.currentActivity = activity
        backHandler = activity as? DefaultHardwareBackBtnHandler
        lifecycleState = LifecycleState.RESUMED
    }

    fun onHostPause(activity: Activity) {
        lifecycleState = LifecycleState.BEFORE_RESUME
    }

    fun onHostDestroy(activity: Activity) {
        backHandler = null
        reactContext.currentActivity = null
        lifecycleState = LifecycleState.BEFORE_CREATE
    }

    /**
     * Results are dropped here; the library passes them on to the native modules' activity event
     * listeners.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

    /** With no JavaScript to take the press, it goes straight back to the activity. */
    fun onBackPressed() {
        backHandler?.invokeDefaultOnBackPressed()
    }

    /**
     * Shows nothing here; the library opens the developer menu when developer support is on.
     */
    fun showDevOptionsDialog() {}

    /** No JavaScript runtime or threads run here, so there is nothing more to tear down. */
    fun destroy() {}

    companion object {
        @JvmStatic
        fun builder() = ReactInstanceManagerBuilder()
    }
}

class ReactInstanceManagerBuilder {
    private var application: Application? = null
    private val packages = mutableListOf<ReactPackage>()
    private var state = LifecycleState.BEFORE_CREATE
    var bundleAssetName: String? = null
        private set
    var jsBundleFile: String? = null
        private set

    fun setApplication(application: Application) = apply { this.application = application }
    /**
     * Ignored in this stub, like setJSMainModulePath and setUseDeveloperSupport; the library's
     * builder keeps each for the manager it builds.
     */
    fun setCurrentActivity(activity: Activity) = this
    fun setBundleAssetName(name: String) = apply { bundleAssetName = name }
    fun setJSBundleFile(file: String) = apply { jsBundleFile = file }
    fun setJSMainModulePath(path: String) = this
    fun addPackage(reactPackage: ReactPackage) = apply { packages.add(reactPackage) }
    fun addPackages(reactPackages: List<ReactPackage>?) = apply { reactPackages?.let { packages.addAll(it) } }
    fun setUseDeveloperSupport(useDeveloperSupport: Boolean = false) = this
    fun setInitialLifecycleState(state: LifecycleState) = apply { this.state = state }
    fun build() = ReactInstanceManager(application!!, packages, state)
}

open class ReactRootView(context: Context) : FrameLayout(context) {
    var reactInstanceManager: ReactInstanceManager? = null
        private set
    var moduleName: String? = null
        private set
    var appProperties: Bundle? = null
        private set

    fun startReactApplication(manager: ReactInstanceManager, moduleName: String, initialProperties: Bundle?) {
        reactInstanceManager = manager
        this.moduleName = moduleName
        appProperties = initialProperties
        removeAllViews()
        addView(TextView(context).apply { text = moduleName })
    }

    fun unmountReactApplication() {
        removeAllViews()
        reactInstanceManager = null
    }
}
