/*
 * Tests the ApplyCoupon screen against a local Backend that knows one coupon. open() starts the
 * screen with an area and a model id. apply() types a code, taps submit and waits for the screen
 * to finish. The tests cover the result for a known coupon, the server's message for an unknown
 * one, the empty field that sends nothing, and Parcel round trips of PriceDetails and
 * GenericDeliveryPickUp.
 */
package com.weldevel.app

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.widget.Button
import android.widget.EditText
import com.weldevel.app.activities.ApplyCoupon
import com.weldevel.app.models.AvailableLocationsItem
import com.weldevel.app.models.PriceDetails
import com.weldevel.app.models.list_bike.GenericDeliveryPickUp
import com.weldevel.app.models.list_bike.Pickup
import com.google.gson.Gson
import com.weldevel.backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ApplyCouponTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        System.setProperty(ApiConfig.SETTING, backend.url)
        // RIDE50 is the only code this backend accepts.
        backend.coupons["RIDE50"] = 50
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiConfig.SETTING)
        backend.close()
    }

    private fun open(): ApplyCoupon {
        // Built from JSON with Gson, so only the id and final price are set. The screen sends them
        // as area_id 9 and price 300.
        val area = Gson().fromJson("""{"id": 9, "price_details": {"final_price": 300}}""", AvailableLocationsItem::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication(), ApplyCoupon::class.java)
            .putExtra("availablelocations", area).putExtra("model_id", "m1")
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test touches them.
        return Robolectric.buildActivity(ApplyCoupon::class.java, intent).setup().get()
    }

    private fun apply(screen: ApplyCoupon, code: String) {
        screen.findViewById<EditText>(R.id.applycoupon_editText).setText(code)
        screen.findViewById<Button>(R.id.submit_button).performClick()
        // The screen finishes after any reply, including a rejected code, which is why the NOPE
        // test returns from here as well.
        waitUntil { screen.isFinishing }
    }

    @Test
    fun aKnownCouponIsAppliedAndItsReplyReturned() {
        val screen = open()
        apply(screen, "RIDE50")
        assertEquals("Coupon applied", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The result intent carries the server's reply text under applycouponvalue.
        assertTrue(shadowOf(screen).resultIntent.getStringExtra("applycouponvalue")!!.contains("Promo Applied"))
        val call = backend.calls.single()
        // The price sent is the area's final_price, not a discounted amount.
        assertEquals("300", call.query["price"])
        assertEquals("9", call.query["area_id"])
    }

    @Test
    fun anUnknownCouponShowsTheServersMessageAndAnEmptyOneSendsNothing() {
        val screen = open()
        apply(screen, "NOPE")
        assertEquals("Invalid coupon code", ShadowToast.getTextOfLatestToast())
        // An unknown code is checked with the backend but never applied.
        assertTrue(backend.appliedCoupons.isEmpty())

        val other = open()
        // The field is left empty, so the tap makes no request.
        other.findViewById<Button>(R.id.submit_button).performClick()
        // Runs pending main-thread work, so any request the tap queued would already have been
        // sent before the checks.
        ShadowLooper.idleMainLooper()
        assertFalse(other.isFinishing)
        // Still one call: the NOPE check made from the first screen.
        assertEquals(1, backend.calls.size)
    }

    /**
     * Writes the value to a Parcel and reads it back, so the test sees only what the Parcelable
     * code keeps. Without the reset to position 0, reading would start past the written data.
     */
    private fun <T : Parcelable> parcelled(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun aPriceWithItsPromocodeAndAPickupKeepEveryFieldThroughAParcel() {
        val price = parcelled(Gson().fromJson("""{"final_price": 300, "promocode": {"code": "RIDE50"},
            "conditions": [{"text": "Helmet needed"}], "wallet": {"balance": 80.0}, "accessories": ["helmet"]}""",
            PriceDetails::class.java), PriceDetails.CREATOR)
        assertEquals("RIDE50", price.promocode.code)
        assertEquals("Helmet needed", price.conditions.single().text)
        // The wallet comes through as a map, and its number stays a Double through the parcel.
        assertEquals(mapOf("balance" to 80.0), price.wallet)
        assertEquals(listOf("helmet"), price.accessories)

        // 3 is passed as the marker position, and lat and lng are set after construction. All four
        // must survive the parcel.
        val pickup = GenericDeliveryPickUp(Gson().fromJson("""{"estimation_string": "5 min"}""", Pickup::class.java), 3)
            .apply { lat = 12.9; lng = 77.6 }
        val copy = parcelled(pickup, GenericDeliveryPickUp.CREATOR)
        assertEquals(listOf("5 min", 3, 12.9, 77.6), listOf(copy.estimation_string, copy.markerPos, copy.lat, copy.lng))
    }
}
