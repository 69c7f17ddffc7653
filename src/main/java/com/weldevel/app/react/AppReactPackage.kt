package com.weldevel.app.react

import androidx.fragment.app.FragmentManager
import com.facebook.react.ReactPackage

/** The app's own native modules for its React Native screens. */
class AppReactPackage(val fragmentManager: FragmentManager, val showFareBreakup: () -> Unit) : ReactPackage
