/*
 * Opens the trip details screen against a local Backend and checks how it presents a completed
 * trip and an upcoming one. setUp points the app at the backend and stores a signed-in token in
 * Prefs. Each test may seed or override backend routes and then opens the screen with
 * open(status). It uses waitUntil so the screen's requests and the map can finish before it checks
 * views and the activities the screen starts. JUnit builds a new instance, and so a new Backend,
 * for every test; tearDown clears the address and closes that server.
 */
package com.weldevel.app

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.SupportMapFragment
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.bookingHistory.InvoiceScreen
import com.weldevel.app.bookingHistory.tripDetails.TripDetailsScreen
import com.weldevel.app.fuel_upload.UploadFuelReceiptScreen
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TripDetailsTest {
    private val backend = Backend()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        System.setProperty(ApiConfig.SETTING, backend.url)
        Prefs.putString("PERMANT_TOKEN", backend.signIn("9876543210"))
    }

    @After
    fun tearDown() {
        // Cleared so a later test in the same JVM does not reach this closed server.
        System.clearProperty(ApiConfig.SETTING)
        backend.close()
    }

    /**
     * Builds the screen from the trip intent for the given status and takes it through setup to
     * the resumed state.
     */
    private fun open(status: String) = Robolectric.buildActivity(TripDetailsScreen::class.java, tripDetails(status)).setup().get()

    @Test
    fun aCompletedTripShowsItsFareRouteInvoiceAndFuelReceipts() {
        // Seeded with booking id 77, the same id the invoice URL and the upload intent below
        // carry.
        backend.fuelReceipts.add(mapOf("booking_id" to "77", "upload_id" to "fuel-1", "claim_amount" to "300"))
        val screen = open("completed")
        val receipts = screen.findViewById<RecyclerView>(R.id.fuel_receipt_list)
        // One seeded receipt gives two list items; the second is the one clicked below to open the
        // upload screen.
        waitUntil { receipts.adapter?.itemCount == 2 }

        assertEquals("Net Amount", screen.findViewById<TextView>(R.id.payment_method).text)
        assertEquals("Rs. 120", screen.findViewById<TextView>(R.id.amount).text)
        assertEquals("11:00", screen.findViewById<TextView>(R.id.end_time).text)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.status_text).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.refuel_container).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.cancellation_charges_text).visibility)
        // Drawing happens in the async map callback, so the count is read only after waitUntil
        // sees that callback record three markers and polylines in total.
        val map = (screen.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment)
        var drawn = 0
        map.getMapAsync { drawn = it.markers.size + it.polylines.size }
        waitUntil { drawn == 3 }

        screen.findViewById<View>(R.id.invoice).performClick()
        // nextStartedActivity takes the next unread started intent off the shadow's list, so each
        // click's intent is read once.
        val invoice = shadowOf(screen).nextStartedActivity
        assertEquals(InvoiceScreen::class.java.name, invoice.component?.className)
        assertEquals("https://invoices.example/77.pdf", invoice.getStringExtra("url"))

        // RecyclerView creates no item views until it is measured and laid out; a 1000 by 1000 px
        // layout gives getChildAt(1) a view to click.
        receipts.measure(0, 0)
        receipts.layout(0, 0, 1000, 1000)
        receipts.getChildAt(1).performClick()
        val upload = shadowOf(screen).nextStartedActivity
        assertEquals(UploadFuelReceiptScreen::class.java.name, upload.component?.className)
        assertEquals("77", upload.getStringExtra("booking_id"))
    }

    @Test
    fun anUpcomingTripIsReservedAndAReceiptErrorIsShown() {
        // Every receipt request now fails with status 500, so the screen must report the error
        // itself.
        backend.route("GET /get_fuel_receipts") { backend.error("down", 500) }
        val screen = open("upcoming")
        // Waits for any toast; the next line checks that it is the receipt error.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("There was an error in fetching your fuel receipts!", ShadowToast.getTextOfLatestToast())
        assertEquals("Estimate", screen.findViewById<TextView>(R.id.payment_method).text)
        assertEquals("RESERVED", screen.findViewById<TextView>(R.id.status_text).text)
        // An upcoming trip shows the incomplete-trip section and cancellation charges and hides
        // refuelling, the reverse of the completed trip.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.incomplete_trip_container).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.refuel_container).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.cancellation_charges_text).visibility)

        // Opened with no trip details, the screen shows nothing bound instead of crashing.
        Robolectric.buildActivity(TripDetailsScreen::class.java).setup()
    }
}
