/*
 * Lets a React screen ask its host for the current location through a callback.
 */
package com.weldevel.app.react

import com.facebook.react.bridge.ReadableMap

/** Gets the user's current location for a React Native screen that is not a BaseReactActivity. */
interface LocationFetchHandler {
    /**
     * The callback's map is nullable.
     */
    fun fetchLocation(onLocation: (ReadableMap?) -> Unit)
}
