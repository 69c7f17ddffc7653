/*
 * Checks the helmet deposit screen against the local Backend and against Checkout, whose next
 * outcome the tests queue with payNextCheckout. A deposit that is not paid must order nothing. A
 * paid one must send the address and payment id to the server and switch the screen to its refund
 * state. The second test makes the server's capture step fail and checks that the next attempt
 * asks for the whole deposit again.
 */
package com.weldevel.app

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.pixplicity.easyprefs.library.Prefs
import com.razorpay.Checkout
import com.weldevel.app.analytics.EventLog
import com.weldevel.app.extras.AppController
import com.weldevel.app.helmet.HelmetDeliveryScreen
import com.weldevel.backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HelmetDeliveryTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        System.setProperty(ApiConfig.SETTING, backend.url)
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiConfig.SETTING)
        backend.close()
    }

    @Test
    fun anUnpaidDepositOrdersNothingAndAPaidOneSendsTheHelmet() {
        val user = backend.signIn("9876543210")
        Prefs.putString("PERMANT_TOKEN", user)
        val screen = Robolectric.buildActivity(HelmetDeliveryScreen::class.java).setup().get()
        val pay = screen.findViewById<Button>(R.id.btn_deposit)
        // The deposit amount arrives from the server, so the test waits for the button to end with
        // 400 before filling in the address.
        waitUntil { pay.text.endsWith("400") }
        screen.findViewById<EditText>(R.id.et_address).setText("12 MG Road")
        screen.findViewById<EditText>(R.id.pincode_edit_text).setText("560001")

        // No payment has been queued on Checkout, so this attempt fails. The analytics event
        // records it as unsuccessful and no delivery is made.
        pay.performClick()
        waitUntil { pay.isEnabled }
        val events = (AppController.getAnalyticsHelper() as EventLog).events
        assertEquals(false, events.last { it.first == "Get Helmet Payment Success" }.second["razorpay_success"])
        assertTrue(backend.helmetDeliveries.isEmpty())

        // The next checkout now succeeds with payment id pay_1, which the delivery must carry.
        Checkout.payNextCheckout("pay_1")
        pay.performClick()
        // Once the server has the payment, the screen shows its new status: the helmet is the user's.
        val title = screen.findViewById<TextView>(R.id.title_text)
        waitUntil { title.text == screen.getString(R.string.helmet_refund_title) }
        assertEquals(screen.getString(R.string.helmet_refund_title), title.text)
        assertEquals(screen.getString(R.string.return_helmet), pay.text)
        assertEquals("12 MG Road", backend.helmetDeliveries.single()["address"])
        assertEquals("pay_1", backend.helmetDeliveries.single()["payment_id"])
    }

    @Test
    fun aDepositTheServerFailsToTakeIsAskedForAgainInFull() {
        Prefs.putString("PERMANT_TOKEN", backend.signIn("9876543210"))
        // Checkout succeeds here, but the server's capture call fails, which brings up the error
        // toast.
        backend.route("POST /api/app/paid_helmet/capture_razorpay") { backend.error("Payment not found", 500) }
        val controller = Robolectric.buildActivity(HelmetDeliveryScreen::class.java).setup()
        val screen = controller.get()
        val pay = screen.findViewById<Button>(R.id.btn_deposit)
        waitUntil { pay.text.endsWith("400") }
        screen.findViewById<EditText>(R.id.et_address).setText("12 MG Road")
        screen.findViewById<EditText>(R.id.pincode_edit_text).setText("560001")

        Checkout.payNextCheckout("pay_1")
        pay.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "There was an error with your payment. Please try again!" }
        pay.performClick()
        // The retry asks for 40000, which is the full 400 deposit in the checkout's smallest
        // currency unit.
        assertEquals(40000, Checkout.lastOptions!!.getInt("amount"))
        controller.pause().stop().destroy() // it watches the app-wide checkout result
    }
}
