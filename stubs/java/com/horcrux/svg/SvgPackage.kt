// Stand-in for react-native-svg, a React Native package whose modules need the JavaScript engine.
package com.horcrux.svg

import com.facebook.react.ReactPackage

class SvgPackage : ReactPackage
