// Stand-in for the Facebook SDK's React Native bridge, a React Native package whose modules need the JavaScript engine.
package com.facebook.reactnative.androidsdk

import com.facebook.react.ReactPackage

class FBSDKPackage : ReactPackage
