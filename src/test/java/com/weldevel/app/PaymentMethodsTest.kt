/*
 * Drives the payment methods screen against a local backend, signed in as one user whose token
 * keys every per-user backend map. Each test seeds the backend or Firebase Remote Config values,
 * opens the screen with open(), and waits for asynchronous loads with waitUntil. It then checks
 * both the screen and what the backend recorded. Child screens started for a result are built
 * separately, and their results are handed back by hand with receiveResult. tearDown undoes the
 * screen, the Remote Config values and the ApiConfig property after every test.
 */
package com.weldevel.app

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.pixplicity.easyprefs.library.Prefs
import com.razorpay.Checkout
import com.weldevel.app.analytics.EventLog
import com.weldevel.app.extras.AppController
import com.weldevel.app.payment.ApplyCouponDialog
import com.weldevel.app.paymentMethods.PaymentMethodsScreen
import com.weldevel.app.paytm.addMoney.PaytmAddMoney
import com.weldevel.app.paytm.linking.LinkPaytmScreen
import com.weldevel.app.views.ConfirmDialog
import com.weldevel.backend.Backend
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.robolectric.shadows.ShadowLooper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PaymentMethodsTest {
    private val backend = Backend()
    private lateinit var user: String

    @Before
    fun setUp() {
        // This is set before any screen opens, so the app's requests go to this backend's URL.
        System.setProperty(ApiConfig.SETTING, backend.url)
        // signIn returns the token that becomes the app's stored login and the key of
        // backend.wallets, postpaidDeposits and the other per-user maps.
        user = backend.signIn("9876543210")
        Prefs.putString("PERMANT_TOKEN", user)
    }

    @After
    fun tearDown() {
        // Each step is skipped when no screen was opened. The screen is destroyed before the
        // backend closes.
        opened?.pause()?.stop()?.destroy()
        // The Remote Config instance is shared, so flags set by one test would otherwise still
        // hold in the next.
        FirebaseRemoteConfig.getInstance().values.clear()
        System.clearProperty(ApiConfig.SETTING)
        backend.close()
    }

    /** The screen, closed after the test: it watches the app-wide checkout result, which a later test's screen must get. */
    private fun open() = Robolectric.buildActivity(PaymentMethodsScreen::class.java).setup().also { opened = it }.get()
    /**
     * Holds the last screen opened by open(). Only that one is closed in tearDown.
     */
    private var opened: ActivityController<PaymentMethodsScreen>? = null

    /**
     * The method cards reuse the same inner ids (pm_cta, pm_balance), so the lookup goes through
     * the card's own id first.
     */
    private fun Activity.card(id: Int, view: Int) = findViewById<View>(id).findViewById<TextView>(view)

    /**
     * Bottom sheets are added by fragment transactions that run after the click returns. This
     * waits until the fragment with the tag has a view, then returns that view.
     */
    private fun PaymentMethodsScreen.sheet(tag: String): View {
        waitUntil { supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    @Test
    fun theWalletAndMethodsShowAndADepositIsTakenOnlyWhenTheCardCheckoutIsPaid() {
        // The pair seeds the app wallet and the rewards balance. 120.0 shows as "₹ 120.00" and
        // 30.0 shows as " ₹ 30.0", each in its own format.
        backend.wallets[user] = 120.0 to 30.0
        backend.paytmLinked[user] = true
        val screen = open()
        // The cards fill in from separate requests, so the wait covers both the deposit button and
        // the rewards balance before any assertion.
        waitUntil { screen.card(R.id.postpaid_pm, R.id.pm_cta).text == "Pay deposit" && screen.card(R.id.bounce_rewards_pm, R.id.pm_balance).text.isNotEmpty() }
        assertEquals("₹ 120.00", screen.findViewById<TextView>(R.id.tv_wallet_balance).text)
        assertEquals("Add money", screen.card(R.id.paytm_pm, R.id.pm_cta).text)
        assertEquals(" ₹ 30.0", screen.card(R.id.bounce_rewards_pm, R.id.pm_balance).text)

        screen.card(R.id.postpaid_pm, R.id.pm_cta).performClick()
        // No paid result is queued yet, so this checkout does not pay. The app logs the event with
        // razorpay_success false, and the backend holds no deposit.
        screen.sheet("PostpaidPayment").findViewById<Button>(R.id.pbs_cta).performClick()
        val events = (AppController.getAnalyticsHelper() as EventLog).events
        waitUntil { events.any { it.first == "PAR Payment Success" } }
        assertEquals(false, events.last { it.first == "PAR Payment Success" }.second["razorpay_success"])
        assertNull(backend.postpaidDeposits[user])
        // The 500 deposit goes to Checkout in paise: 500 × 100 = 50000.
        assertEquals(50000, Checkout.lastOptions!!.getInt("amount"))

        // Makes the next checkout report a payment with id pay_1, so the second attempt succeeds.
        Checkout.payNextCheckout("pay_1")
        // With this flag on, the checkout carries an order id that the backend holds as a 500.0
        // order, as the last line checks.
        FirebaseRemoteConfig.getInstance().values["use_razorpay_offers_api"] = "true"
        screen.card(R.id.postpaid_pm, R.id.pm_cta).performClick()
        screen.sheet("PostpaidPayment").findViewById<Button>(R.id.pbs_cta).performClick()
        waitUntil { screen.card(R.id.postpaid_pm, R.id.pm_cta).text == "Withdraw" }
        assertEquals(500.0, backend.postpaidDeposits[user])
        assertEquals(500.0, backend.razorpayOrders[Checkout.lastOptions!!.getString("order_id")])
    }

    @Test
    fun paytmIsLinkedWithTheOtpPaytmSendsFromTheDepositSheet() {
        FirebaseRemoteConfig.getInstance().values["promote_par_enabled_v2"] = "true"
        FirebaseRemoteConfig.getInstance().values["promote_par_title_text"] = "Ride now, pay after: %d deposit"
        val screen = open()
        waitUntil { screen.card(R.id.paytm_pm, R.id.pm_cta).text == "Link" }
        screen.card(R.id.paytm_pm, R.id.pm_cta).performClick()
        val sheet = screen.sheet("PostpaidPayment")
        assertEquals("Ride now, pay after: 500 deposit", sheet.findViewById<TextView>(R.id.pbs_title).text)
        sheet.findViewById<Button>(R.id.pbs_cross_sell_cta).performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        // recreate() after setup checks that rebuilding the linking screen leaves exactly one
        // fragment rather than adding a second.
        val link = Robolectric.buildActivity(LinkPaytmScreen::class.java, request.intent).setup().recreate().get()
        assertEquals(1, link.supportFragmentManager.fragments.size)

        // With the phone field empty, sending must not reach the backend's OTP path.
        link.findViewById<Button>(R.id.paytm_send_otp).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(backend.calls.none { it.path == "/signin/otp" })
        link.findViewById<EditText>(R.id.paytm_phone).setText("9876543210")
        link.findViewById<Button>(R.id.paytm_send_otp).performClick()
        waitUntil { link.findViewById<View>(R.id.paytm_otp) != null }
        // Back from the OTP step returns to the phone step and keeps the activity open, so an OTP
        // can be requested again.
        link.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertNull(link.findViewById<View>(R.id.paytm_otp))
        assertFalse(link.isFinishing)
        link.findViewById<Button>(R.id.paytm_send_otp).performClick()
        waitUntil { link.findViewById<View>(R.id.paytm_otp) != null }

        // A wrong code gives the "Invalid OTP" toast and leaves the screen open. The code the
        // backend issued for the number then finishes the screen with RESULT_OK.
        link.findViewById<EditText>(R.id.paytm_otp).setText("12")
        link.findViewById<Button>(R.id.paytm_verify_otp).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid OTP" }
        assertFalse(link.isFinishing)
        link.findViewById<EditText>(R.id.paytm_otp).setText(backend.paytmOtps["9876543210"])
        link.findViewById<Button>(R.id.paytm_verify_otp).performClick()
        waitUntil { link.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(link).resultCode)

        // The linking result is handed to the methods screen, which reloads the Paytm card as
        // linked with a zero balance.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null)
        waitUntil { screen.card(R.id.paytm_pm, R.id.pm_cta).text == "Add money" }
        assertEquals("₹ 0.00", screen.card(R.id.paytm_pm, R.id.pm_balance).text)
    }

    @Test
    fun aWithdrawalIsConfirmedAndACouponIsApplied() {
        backend.postpaidDeposits[user] = 500.0
        backend.coupons["RIDE50"] = 50
        val screen = open()
        waitUntil { screen.card(R.id.postpaid_pm, R.id.pm_cta).text == "Withdraw" }
        screen.card(R.id.postpaid_pm, R.id.pm_cta).performClick()
        // The AlertDialog exists only once the dialog fragment's transaction has run, so the wait
        // is on the dialog rather than the fragment.
        waitUntil { (screen.supportFragmentManager.findFragmentByTag("ConfirmPostpaidBS") as? ConfirmDialog)?.dialog != null }
        ((screen.supportFragmentManager.findFragmentByTag("ConfirmPostpaidBS") as ConfirmDialog).dialog as AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming removes the deposit at the backend and shows the RefundInitiated sheet. The
        // card's balance line then reads "Refund initiated".
        val sheet = screen.sheet("RefundInitiated")
        assertEquals("Refund initiated", sheet.findViewById<TextView>(R.id.pbs_title).text)
        assertNull(backend.postpaidDeposits[user])
        waitUntil { screen.card(R.id.postpaid_pm, R.id.pm_balance).text == "Refund initiated" }

        screen.findViewById<View>(R.id.apply_coupont_layout).performClick()
        waitUntil { screen.supportFragmentManager.fragments.any { it is ApplyCouponDialog && it.view != null } }
        val coupon = screen.supportFragmentManager.fragments.first { it is ApplyCouponDialog } as ApplyCouponDialog
        coupon.requireView().findViewById<EditText>(R.id.coupon_code).setText("NOPE")
        coupon.requireView().findViewById<View>(R.id.apply_coupon_cta).performClick()
        // An unknown code shows a toast and keeps the coupon dialog open. A known code is recorded
        // once by the backend and closes the dialog.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid coupon code" }
        assertTrue(coupon.isAdded)
        coupon.requireView().findViewById<EditText>(R.id.coupon_code).setText("RIDE50")
        coupon.requireView().findViewById<View>(R.id.apply_coupon_cta).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Coupon applied" }
        assertEquals(listOf("RIDE50"), backend.appliedCoupons.toList())
        assertFalse(coupon.isAdded)
    }

    @Test
    fun moneyIsAddedToPaytmOnlyWhenPaytmTakesIt() {
        backend.paytmLinked[user] = true
        val screen = open()
        waitUntil { screen.card(R.id.paytm_pm, R.id.pm_cta).text == "Add money" }
        screen.card(R.id.paytm_pm, R.id.pm_cta).performClick()
        // Remote Config values are cleared, so Add money starts PaytmAddMoney without a sheet.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(PaytmAddMoney::class.java.name, request.intent.component!!.className)

        val addMoney = Robolectric.buildActivity(PaytmAddMoney::class.java, request.intent).setup().get()
        addMoney.findViewById<EditText>(R.id.paytm_amount).setText("200")
        addMoney.findViewById<View>(R.id.paytm_add_money_cta).performClick()
        // The backend does not pay by default, so the first attempt ends in a toast and the screen
        // stays open.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Paytm did not confirm the payment", ShadowToast.getTextOfLatestToast())
        assertFalse(addMoney.isFinishing)

        backend.paytmPaysNext = true
        addMoney.findViewById<View>(R.id.paytm_add_money_cta).performClick()
        waitUntil { addMoney.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(addMoney).resultCode)
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null)
        waitUntil { screen.card(R.id.paytm_pm, R.id.pm_balance).text == "₹ 200.00" }
        assertEquals(200.0, backend.paytmBalances[user])
    }

    @Test
    fun theDepositSheetReachedFromPaytmAddMoneyAsksForTheDeposit() {
        FirebaseRemoteConfig.getInstance().values["promote_par_enabled_v2"] = "true"
        FirebaseRemoteConfig.getInstance().values["promote_par_title_text"] = "Ride now, pay after: %d deposit"
        backend.paytmLinked[user] = true
        val screen = open()
        waitUntil { screen.card(R.id.paytm_pm, R.id.pm_cta).text == "Add money" }
        screen.card(R.id.paytm_pm, R.id.pm_cta).performClick()
        screen.sheet("PostpaidPayment").findViewById<View>(R.id.pbs_second_cta).performClick()
        // The click's posted work runs first, because sheet() returns whatever fragment holds the
        // tag at the moment it looks.
        ShadowLooper.idleMainLooper()
        val deposit = screen.sheet("PostpaidPayment")
        assertEquals("Ride now, pay after: 500 deposit", deposit.findViewById<TextView>(R.id.pbs_title).text)
        deposit.findViewById<Button>(R.id.pbs_cta).performClick()
        // The deposit button starts a checkout for 500, which is 50000 paise.
        waitUntil { Checkout.lastOptions?.getInt("amount") == 50000 }
    }
}
