// Stand-in for react-native-share, a React Native package whose modules need the JavaScript engine.
package com.cl.json

import com.facebook.react.ReactPackage

/**
 * No native modules here, unlike the library's share module.
 */
class RNSharePackage : ReactPackage
