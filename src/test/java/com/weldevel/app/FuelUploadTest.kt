/*
 * Walks the fuel receipt flow against the local Backend. A photo is taken through the Camera
 * helper and the claim amount is checked against the trip's maximum. A UPI id is verified by the
 * server, and the submit posts the receipt and stores its upload id in the local FuelDatabase. The
 * stored upload then shows in the trip details screen and opens in the full image viewer at the
 * picture's size. The second test rebuilds the upload screen from saved state and checks that an
 * activity result arriving before the refund methods load still decides the list.
 */
package com.weldevel.app

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.bookingHistory.tripDetails.TripDetailsScreen
import com.weldevel.app.fuel.FuelDatabase
import com.weldevel.app.fuel.FullFuelmageActivity
import com.weldevel.app.fuel_upload.UploadFuelReceiptScreen
import com.weldevel.app.fuel_upload.UploadFuelReceiptView
import com.weldevel.app.views.Editbox
import com.weldevel.app.views.EditboxState
import com.weldevel.backend.Backend
import com.weldevel.devices.Camera
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FuelUploadTest {
    private val backend = Backend()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        System.setProperty(ApiConfig.SETTING, backend.url)
        Prefs.putString("PERMANT_TOKEN", backend.signIn("9876543210"))
        // Camera and storage permissions are granted up front so the screen can take the picture
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiConfig.SETTING)
        backend.close()
    }

    @Test
    fun aReceiptIsUploadedToACheckedUpiIdAndKept() {
        // 800 is the cap that the claim amounts below are checked against.
        val intent = UploadFuelReceiptScreen.getUploadFuelReceiptScreenIntent(app, "77").putExtra("maxClaimAmount", 800.0)
        val screen = Robolectric.buildActivity(UploadFuelReceiptScreen::class.java, intent).setup().get()
        val methods = screen.findViewById<RecyclerView>(R.id.refund_methods_list)
        // Two refund methods come from the backend before anything is chosen.
        waitUntil { methods.adapter?.itemCount == 2 }
        screen.findViewById<UploadFuelReceiptView>(R.id.upload_fuel_view).performClick()
        Camera.takePicture(screen, picture(40, 30))

        val amount = screen.findViewById<Editbox>(R.id.fuel_bill_et)
        // 900 is above the 800 cap, so validation fails. The 500 on the next step is within it and
        // only shows a message.
        amount.value = "900"
        assertEquals(EditboxState.VALIDATION_FAILURE, amount.state)
        amount.value = "500"
        assertEquals(EditboxState.VALIDATION_MESSAGE, amount.state)

        // The list is laid out by hand so that its first row exists to be clicked.
        methods.measure(0, 0)
        methods.layout(0, 0, 1000, 1000)
        methods.getChildAt(0).performClick()
        val upi = screen.findViewById<Editbox>(R.id.upi_id_et)
        val submit = screen.findViewById<TextView>(R.id.submit_cta)
        upi.value = "not an id"
        // While the UPI id is unverified, the button reads VERIFY and a click sends the id for
        // checking instead of submitting.
        assertEquals("VERIFY", submit.text)
        submit.performClick()
        waitUntil { upi.state == EditboxState.VALIDATION_FAILURE }
        assertEquals("Invalid UPI id", upi.message())

        upi.value = "rider@bank"
        submit.performClick()
        // Once the server accepts the id, the same button turns into SUBMIT.
        waitUntil { submit.text == "SUBMIT" }
        // Clearing the amount turns the button inactive again, even with a verified id.
        amount.value = ""
        assertFalse(submit.isActivated)
        amount.value = "500"
        submit.performClick()
        waitUntil { backend.fuelReceipts.isNotEmpty() && FuelDatabase.getInstance(app).fuelDao().uploadsFor("77").isNotEmpty() }

        val sent = backend.fuelReceipts.single()
        assertEquals("500", sent["claim_amount"])
        assertEquals("rider@bank", sent["upi_id"])
        assertEquals("UPI", sent["preferred_method"])
        // The upload id sent to the server is the one saved locally for trip 77, which is how the
        // trip details screen finds the receipt.
        assertEquals(sent["upload_id"], FuelDatabase.getInstance(app).fuelDao().uploadsFor("77").single().uploadId)

        val trip = Robolectric.buildActivity(TripDetailsScreen::class.java, tripDetails("completed")).setup().get()
        val receipts = trip.findViewById<RecyclerView>(R.id.fuel_receipt_list)
        waitUntil { receipts.adapter?.itemCount == 2 }
        receipts.measure(0, 0)
        receipts.layout(0, 0, 1000, 1000)
        receipts.getChildAt(0).performClick()
        val viewer = Robolectric.buildActivity(FullFuelmageActivity::class.java, shadowOf(trip).nextStartedActivity).setup().get()
        val image = viewer.findViewById<ImageView>(R.id.zoomImage)
        // The viewer loads the picture at the 40 by 30 size it was taken with.
        assertEquals(40 to 30, image.loadedPictureSize())
    }

    @Test
    fun aScreenRebuiltFromItsSavedStateTakesAPaytmLinkResultBeforeItsRefundMethods() {
        val intent = UploadFuelReceiptScreen.getUploadFuelReceiptScreenIntent(app, "77")
        val first = Robolectric.buildActivity(UploadFuelReceiptScreen::class.java, intent).setup()
        waitUntil { first.get().findViewById<RecyclerView>(R.id.refund_methods_list).adapter?.itemCount == 2 }
        // This state is saved from a first screen whose refund methods had already loaded.
        val saved = Bundle().also { first.saveInstanceState(it) }
        val reload = CountDownLatch(1)
        // The reload is held on the latch so the activity result below reaches the rebuilt screen
        // before its refund methods do. The await gives up after at most 5 seconds.
        backend.route("GET /refund_payment_method") {
            reload.await(5, TimeUnit.SECONDS)
            backend.ok(mapOf("methods" to listOf(mapOf("method" to "PAYTM", "title" to "Paytm wallet", "is_linked" to true))))
        }
        // Rebuilt after the process was ended, from its saved state alone.
        val screen = Robolectric.buildActivity(UploadFuelReceiptScreen::class.java, intent).setup(saved).get()
        shadowOf(screen).callOnActivityResult(1001, Activity.RESULT_OK, null)
        reload.countDown()
        // The list settles on the single linked method from the held reply.
        waitUntil { screen.findViewById<RecyclerView>(R.id.refund_methods_list).adapter?.itemCount == 1 }
    }
}
