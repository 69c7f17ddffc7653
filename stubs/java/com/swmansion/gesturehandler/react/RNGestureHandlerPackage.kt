// Stand-in for react-native-gesture-handler, a React Native package whose modules need the JavaScript engine.
package com.swmansion.gesturehandler.react

import com.facebook.react.ReactPackage

class RNGestureHandlerPackage : ReactPackage

class RNGestureHandlerEnabledRootView(context: android.content.Context) : com.facebook.react.ReactRootView(context)
