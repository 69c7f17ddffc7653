// Stand-in for CameraKit (a camera device library, not served here): the view shows a plain panel;
// a capture hands over the image a test or the device put in front of the lens.
package com.camerakit

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

object CameraKit {
    const val FACING_BACK = 0
    const val FACING_FRONT = 1
}

class CameraKitView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var facing = CameraKit.FACING_BACK
        private set
    var running = false
        private set

    init {
        setBackgroundColor(Color.DKGRAY)
    }

    fun setFacing(facing: Int) { this.facing = facing }
    fun onStart() {}
    fun onResume() { running = true }
    fun onPause() { running = false }
    fun onStop() {}
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>) {}

    fun captureImage(callback: (ByteArray) -> Unit) {
        // With nothing in inFrontOfLens the callback never runs; the library calls back with each
        // captured photo.
        callback(inFrontOfLens ?: return)
    }

    companion object {
        /** What the camera sees; set by the device (or a test). */
        var inFrontOfLens: ByteArray? = null
    }
}
