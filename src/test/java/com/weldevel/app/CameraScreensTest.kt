/*
 * Checks that both camera screens return the picture as their activity result. The Flutter-based
 * screen talks over a method channel, and the fallback screen writes bytes to the given path.
 * CameraKitView.inFrontOfLens sets the bytes the fallback camera captures, and it is reset after
 * each test.
 */
package com.weldevel.app

import android.app.Activity
import android.content.Intent
import com.camerakit.CameraKitView
import com.weldevel.app.camera.FallbackCameraActivity
import com.weldevel.app.profile.CustomCameraActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Cleared so bytes set in one test can't reach another.
        CameraKitView.inFrontOfLens = null
    }

    @Test
    fun bothCamerasReturnThePictureTaken() {
        val flutter = Robolectric.buildActivity(CustomCameraActivity::class.java,
            Intent().putExtra("documentType", "DL_FRONT").putExtra("shouldOpenFrontCamera", true)).setup().get()
        // The channel's initCamera answer repeats the intent extras under its own keys.
        val init = flutter.flutterView.invoke("weldevel.bounce/flutter", "initCamera").value as Map<*, *>
        assertEquals(mapOf("kOpenFrontCamera" to true, "kDocumentType" to "DL_FRONT"), init)
        // Sending an image path over the channel ends the screen with RESULT_OK and that path as
        // the result.
        flutter.flutterView.invoke("weldevel.bounce/flutter", "sendImageToNative", hashMapOf("image" to "/tmp/dl.jpg"))
        assertEquals(Activity.RESULT_OK, shadowOf(flutter).resultCode)
        assertEquals("/tmp/dl.jpg", shadowOf(flutter).resultIntent.getStringExtra("flutterImageUrl"))

        val target = File(app.cacheDir, "photo.jpg")
        // Set before the screen is built, so the click captures these three bytes.
        CameraKitView.inFrontOfLens = byteArrayOf(7, 8, 9)
        val camera = Robolectric.buildActivity(FallbackCameraActivity::class.java,
            Intent().putExtra("image_path", target.path)).setup().get()
        // click takes the picture, and select accepts it. The bytes are written to image_path, and
        // the screen finishes with that path as its result.
        camera.findViewById<android.view.View>(R.id.click).performClick()
        camera.findViewById<android.view.View>(R.id.select).performClick()
        assertTrue(camera.isFinishing)
        assertEquals(target.path, shadowOf(camera).resultIntent.getStringExtra("result"))
        assertEquals(listOf<Byte>(7, 8, 9), target.readBytes().toList())
    }
}
