// Stand-in for react-native-youtube, a React Native package whose modules need the JavaScript engine.
package com.inprogress.reactnativeyoutube

import com.facebook.react.ReactPackage

class ReactNativeYouTube : ReactPackage
