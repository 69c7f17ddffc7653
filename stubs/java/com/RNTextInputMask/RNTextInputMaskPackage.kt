// Stand-in for react-native-text-input-mask, a React Native package whose modules need the JavaScript engine.
package com.RNTextInputMask

import com.facebook.react.ReactPackage

/**
 * No native modules here, unlike the library's masking module.
 */
class RNTextInputMaskPackage : ReactPackage
