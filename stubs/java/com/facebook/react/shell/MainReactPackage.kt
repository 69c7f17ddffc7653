// Stand-in for React Native's core package (its modules need the JavaScript engine).
package com.facebook.react.shell

import com.facebook.react.ReactPackage

class MainReactPackage : ReactPackage
