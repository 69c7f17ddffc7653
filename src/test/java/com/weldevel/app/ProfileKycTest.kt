/*
 * Runs the licence upload on the KYC screen from end to end. A gallery pick is answered with a
 * generated JPEG, and the test waits for the status and document state to follow the backend. It
 * then checks the local database row and the pictures in both the card and the full-size viewer.
 * Next it replaces the picture through the viewer and reopens the screen to check that the new
 * picture is kept. pickFromGallery and openViewer answer the activities the screen starts by hand.
 */
package com.weldevel.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.model.WeldeVelDatabase
import com.weldevel.app.profile.FullImageActivity
import com.weldevel.app.profile.ProfileKYCActivity
import com.weldevel.app.profile.model.UploadState
import com.weldevel.backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileKycTest {
    private val backend = Backend()
    private lateinit var user: String

    @Before
    fun setUp() {
        System.setProperty(ApiConfig.SETTING, backend.url)
        user = backend.signIn("9876543210")
        Prefs.putString("PERMANT_TOKEN", user)
        // The storage permission is granted before any screen opens, so the flow below runs with
        // it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiConfig.SETTING)
        backend.close()
    }

    @Test
    fun aLicencePickedFromTheGalleryIsUploadedAndTheStatusFollows() {
        val screen = Robolectric.buildActivity(ProfileKYCActivity::class.java,
            Intent().putExtra("profile_boolean", "sidebar_profile")).setup().get()
        val status = screen.findViewById<TextView>(R.id.document_status_view)
        waitUntil { status.text == "KYC status: notUploaded" }
        assertEquals("KYC status: notUploaded", status.text)

        val front = screen.findViewById<android.view.View>(R.id.kyc_dlFrontDocUploadView)
        front.findViewById<Button>(R.id.uploadButton).performClick()
        // The upload click must have started the gallery pick, which this answers with a 40 by 30
        // picture.
        pickFromGallery(screen, 40, 30)

        waitUntil { status.text == "KYC status: pending" }
        assertEquals("KYC status: pending", status.text)
        assertEquals("UPLOADED", backend.documents[user]!!["DL_FRONT"]!!["state"])
        // Room rejects queries on the main thread, where Robolectric runs the test, so the read
        // runs on the io scheduler and blocks for its result.
        val kept = WeldeVelDatabase.getInstance(screen).profileDao().getDocument("DL_FRONT").subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet()
        assertEquals(UploadState.UPLOADED, kept.uploadState)
        waitUntil { front.findViewById<TextView>(R.id.documentState).text == "UPLOADED" }
        assertEquals("UPLOADED", front.findViewById<TextView>(R.id.documentState).text)

        assertEquals(40 to 30, front.findViewById<ImageView>(R.id.documentImage).loadedPictureSize())
        val viewer = openViewer(screen, front)
        assertEquals(40 to 30, viewer.findViewById<ImageView>(R.id.zoomImage).loadedPictureSize())

        // The viewer's change button picks another picture for the same document.
        viewer.findViewById<TextView>(R.id.change_cta).performClick()
        // The viewer's result goes back to the KYC screen, which then starts a new gallery pick,
        // answered here with 50 by 60.
        shadowOf(screen).receiveResult(viewer.intent, Activity.RESULT_OK, shadowOf(viewer).resultIntent)
        pickFromGallery(screen, 50, 60)
        // The old 40 by 30 picture may still be shown, so this waits for the new size.
        assertEquals(50 to 60, front.findViewById<ImageView>(R.id.documentImage).pictureOfSize(50, 60))
        assertEquals(50 to 60, openViewer(screen, front).findViewById<ImageView>(R.id.zoomImage).loadedPictureSize())

        // A freshly built screen shows the 50 by 60 picture, so the change outlives the first
        // screen.
        val reopened = Robolectric.buildActivity(ProfileKYCActivity::class.java,
            Intent().putExtra("profile_boolean", "sidebar_profile")).setup().get()
        val reopenedFront = reopened.findViewById<android.view.View>(R.id.kyc_dlFrontDocUploadView)
        assertEquals(50 to 60, reopenedFront.findViewById<ImageView>(R.id.documentImage).pictureOfSize(50, 60))
        assertEquals(50 to 60, openViewer(reopened, reopenedFront).findViewById<ImageView>(R.id.zoomImage).loadedPictureSize())
    }

    private fun pickFromGallery(screen: Activity, width: Int, height: Int) {
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The width is in the file name, so each pick writes its own file: licence-40.jpg, then
        // licence-50.jpg.
        val picture = File(screen.cacheDir, "licence-$width.jpg").apply { writeBytes(picture(width, height)) }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
    }

    private fun openViewer(screen: Activity, document: android.view.View): FullImageActivity {
        document.findViewById<ImageView>(R.id.documentImage).performClick()
        val started = mutableListOf<Intent>()
        // Each nextStartedActivity call takes an intent off the queue, so every one is kept in
        // started. Polling stops as soon as a FullImageActivity intent is added, which makes it
        // the last one.
        waitUntil { shadowOf(screen).nextStartedActivity?.let { started.add(it) }; started.any { it.component?.className == FullImageActivity::class.java.name } }
        return Robolectric.buildActivity(FullImageActivity::class.java, started.last()).setup().get()
    }

    /** The size of the picture shown once it is [width] by [height], waiting for the new one to load. */
    private fun ImageView.pictureOfSize(width: Int, height: Int): Pair<Int, Int>? {
        waitUntil { loadedPictureSize() == width to height }
        return loadedPictureSize()
    }
}
