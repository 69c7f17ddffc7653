// Stand-in for the phone's camera app (a device): it answers the last "take a picture" request an
// activity made by writing the given image to the file the app asked for.
package com.weldevel.devices

import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Shadows.shadowOf

/**
 * Always returns RESULT_OK, where a real camera app may return RESULT_CANCELED.
 */
object Camera {
    fun takePicture(activity: Activity, image: ByteArray) {
        val request = shadowOf(activity).nextStartedActivityForResult
        check(request.intent.action == MediaStore.ACTION_IMAGE_CAPTURE) { "No picture was asked for" }
        @Suppress("DEPRECATION")
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        activity.contentResolver.openOutputStream(output)!!.use { it.write(image) }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
    }
}
