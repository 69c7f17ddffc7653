// Stand-in for React Native's module annotation (no JavaScript engine on the JVM).
package com.facebook.react.module.annotations

@Target(AnnotationTarget.CLASS)
annotation class ReactModule(val name: String)
