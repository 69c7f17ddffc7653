/*
 * Map camera-move listener whose callback does nothing, so camera moves are ignored.
 */
package com.weldevel.app.bounceMap

import com.google.android.gms.maps.GoogleMap

object CameraMoveListener : GoogleMap.OnCameraMoveListener {
    override fun onCameraMove() {}
}
