// Stand-in for react-native-reanimated, a React Native package whose modules need the JavaScript engine.
package com.swmansion.reanimated

import com.facebook.react.ReactPackage

class ReanimatedPackage : ReactPackage
