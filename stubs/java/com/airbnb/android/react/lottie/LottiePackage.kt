// Stand-in for lottie-react-native, a React Native package whose modules need the JavaScript engine.
package com.airbnb.android.react.lottie

import com.facebook.react.ReactPackage

/**
 * No animation view manager here, unlike the library's package.
 */
class LottiePackage : ReactPackage
