// Stand-in for React Native's back button hand-back (no JavaScript engine on the JVM).
package com.facebook.react.modules.core

interface DefaultHardwareBackBtnHandler {
    fun invokeDefaultOnBackPressed()
}
