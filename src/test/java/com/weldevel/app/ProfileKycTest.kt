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
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val picture = File(screen.cacheDir, "licence.jpg").apply { writeBytes(picture(40, 30)) }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        waitUntil { status.text == "KYC status: pending" }
        assertEquals("KYC status: pending", status.text)
        assertEquals("UPLOADED", backend.documents[user]!!["DL_FRONT"]!!["state"])
        val kept = WeldeVelDatabase.getInstance(screen).profileDao().getDocument("DL_FRONT").subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet()
        assertEquals(UploadState.UPLOADED, kept.uploadState)
        waitUntil { front.findViewById<TextView>(R.id.documentState).text == "UPLOADED" }
        assertEquals("UPLOADED", front.findViewById<TextView>(R.id.documentState).text)

        val thumbnail = front.findViewById<ImageView>(R.id.documentImage)
        assertEquals(40 to 30, thumbnail.loadedPictureSize())
        thumbnail.performClick()
        val started = mutableListOf<Intent>()
        waitUntil { shadowOf(screen).nextStartedActivity?.let { started.add(it) }; started.any { it.component?.className == FullImageActivity::class.java.name } }
        val viewer = Robolectric.buildActivity(FullImageActivity::class.java, started.last()).setup().get()
        val image = viewer.findViewById<ImageView>(R.id.zoomImage)
        assertEquals(40 to 30, image.loadedPictureSize())
    }
}
