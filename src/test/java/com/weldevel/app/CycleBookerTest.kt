/*
 * Drives the bike-code screen in two ways and checks that only an accepted code closes it. One way
 * feeds strings to its QR camera view and the other types a number into the manual entry. An
 * accepted code finishes the screen with RESULT_OK and the code in the "code" extra. Each test
 * opens a fresh activity through open().
 */
package com.weldevel.app

import android.Manifest
import android.app.Activity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.weldevel.com.mapview.R
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.weldevel.app.cycleBooker.view.CycleBookerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CycleBookerTest {
    private fun open(): CycleBookerActivity {
        // The camera permission is granted before the activity is built, so its setup already sees
        // camera access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        return Robolectric.buildActivity(CycleBookerActivity::class.java).setup().get()
    }

    @Test
    fun scanningTheCycleQrReturnsItsId() {
        val booker = open()
        val camera = booker.findViewById<QRCodeReaderView>(R.id.cameraPreviewView)
        // Neither this link, whose path differs, nor the bare id on the next line is taken, so the
        // screen stays open.
        camera.showCode("https://qr.cyclehire.example/other?id=C1")
        camera.showCode("C123")
        assertFalse(booker.isFinishing)
        // Only this form, with the matching path, is accepted, and its id query value C123 becomes
        // the result.
        camera.showCode("https://qr.cyclehire.example/cyj?id=C123")
        assertEquals(Activity.RESULT_OK, shadowOf(booker).resultCode)
        assertEquals("C123", shadowOf(booker).resultIntent.getStringExtra("code"))
    }

    @Test
    fun typedBikeNumberIsReturnedAndBackClosesTheEntryFirst() {
        val booker = open()
        val camera = booker.findViewById<QRCodeReaderView>(R.id.cameraPreviewView)
        // Opening the manual entry stops the camera preview. The first back press only closes the
        // entry and restarts the camera, without finishing.
        booker.findViewById<android.view.View>(R.id.enterBikeNumberFab).performClick()
        assertFalse(camera.running)
        booker.onBackPressed()
        assertTrue(camera.running)
        assertFalse(booker.isFinishing)

        booker.findViewById<android.view.View>(R.id.enterBikeNumberFab).performClick()
        val number = booker.findViewById<EditText>(R.id.bikeNumberEditText)
        number.setText("CY0042")
        number.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(Activity.RESULT_OK, shadowOf(booker).resultCode)
        assertEquals("CY0042", shadowOf(booker).resultIntent.getStringExtra("code"))
    }
}
