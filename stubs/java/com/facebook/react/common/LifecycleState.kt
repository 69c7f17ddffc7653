// Stand-in for React Native's host lifecycle states (no JavaScript engine on the JVM).
package com.facebook.react.common

enum class LifecycleState { BEFORE_CREATE, BEFORE_RESUME, RESUMED }
