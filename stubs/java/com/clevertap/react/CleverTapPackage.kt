// Stand-in for CleverTap's React Native bridge, a React Native package whose modules need the JavaScript engine.
package com.clevertap.react

import com.facebook.react.ReactPackage

/**
 * No native modules here, unlike the library's CleverTap module.
 */
class CleverTapPackage : ReactPackage
