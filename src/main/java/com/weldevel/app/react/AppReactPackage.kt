/*
 * Supplies the native modules this app's React Native screens can call, and gives each one the
 * context and host objects it needs.
 */
package com.weldevel.app.react

import androidx.fragment.app.FragmentManager
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.weldevel.app.extras.AppController

/** The app's own native modules for its React Native screens. */
class AppReactPackage(val fragmentManager: FragmentManager, val showFareBreakup: () -> Unit) : ReactPackage {
    /**
     * The list is built each time React Native asks for it. The last known location is read at
     * that moment, and a null from getCommonRepoSafe is passed on unchanged.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
        BounceModule(reactContext, fragmentManager, showFareBreakup),
        TripModule(reactContext, AppController.getCommonRepoSafe()?.lastKnownLatLng()),
        ToastModule(reactContext),
        ResourceModule(reactContext)
    )
}
