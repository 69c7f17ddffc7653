/*
 * Tests clearing dues through ClearDuesViewModel and ClearDuesScreen against a local Backend.
 * setUp resets the repos, points the API at the backend, signs a user in and stores the token and
 * user id in prefs. model() initialises AppController's repos and builds the view model from a due
 * amount, a Paytm balance and a wallet balance. waitFor polls until a LiveData has a value, so
 * tests reset a value to null before calling again.
 */
package com.weldevel.app

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pixplicity.easyprefs.library.Prefs
import com.razorpay.Checkout
import com.weldevel.app.clearDues.ClearDuesScreen
import com.weldevel.app.clearDues.viewModel.ClearDuesStatus
import com.weldevel.app.clearDues.viewModel.ClearDuesViewModel
import com.weldevel.app.clearDues.viewModel.DuesInfo
import com.weldevel.app.extras.AppController
import com.weldevel.app.payment.viewmodel.PaymentViewModel.PaymentMethod
import com.weldevel.app.paytm.linking.viewModel.LinkPaytmViewModel
import com.weldevel.backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ClearDuesTest {
    private val backend = Backend()
    private lateinit var user: String

    @Before
    fun setUp() {
        // Runs before anything is built, so repo state left by an earlier test doesn't carry over.
        resetRepos()
        System.setProperty(ApiConfig.SETTING, backend.url)
        // signIn returns the user's token. The token is stored as the app token and also keys the
        // backend's dues, wallets and Paytm balances.
        user = backend.signIn("9876543210")
        Prefs.putString("PERMANT_TOKEN", user)
        Prefs.putString("user_id", "42")
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiConfig.SETTING)
        backend.close()
    }

    /**
     * Blocks until read gives a non-null value, then returns it. An old value still present would
     * be returned at once.
     */
    private fun <T> waitFor(read: () -> T?): T? {
        waitUntil { read() != null }
        return read()
    }

    private fun model(due: Double, paytm: Double, wallet: Double): ClearDuesViewModel {
        // Runs after setUp has set the backend address, so the repos' API talks to this backend.
        AppController.initRepos(RuntimeEnvironment.getApplication(), object : com.weldevel.app.api.ErrorHandler {})
        return ClearDuesViewModel(due, paytm, wallet, AppController.bounceApi)
    }

    @Test
    fun duesAreSplitBetweenWalletAndPaytmAndClearedWhenThereIsEnough() {
        val model = model(300.0, 50.0, 100.0)
        // Payable is the due minus the wallet: 300 - 100 = 200.
        assertEquals(200.0, model.payableAmount.get())
        // Paytm must add what its balance lacks: 200 - 50 = 150, shown with two decimals.
        assertEquals("150.00", model.paytmMoneyToBeAdded.get())
        assertEquals(true, model.paytmAddMoneyVisibility.get())
        model.onPaymentMethodSelected(PaymentMethod.PAYTM)
        model.onPayCTAClicked()
        // With too little in Paytm, tapping pay asks for adding money instead of paying.
        assertEquals(PaymentMethod.PAYTM_ADD_MONEY, waitFor { model.payCtaClickedObservable.value })

        // Not enough: the screen is told, and the dues are loaded afresh from the server.
        backend.dues[user] = 300.0
        backend.wallets[user] = 120.0 to 0.0
        model.clearDues()
        assertEquals(ClearDuesStatus.FAILURE, waitFor { model.clearDuesStatusObservable.value }!!.first)
        // After the failure the model reloads the dues from the backend. Payable then becomes 300
        // - 120 = 180.
        assertEquals(Pair(ClearDuesStatus.SUCCESS, DuesInfo(300.0, 0.0, 120.0)), waitFor { model.initLoadStatusObservable.value })
        assertEquals(180.0, model.payableAmount.get())

        // Cleared so that waitFor waits for this call's status and not the earlier FAILURE.
        model.clearDuesStatusObservable.value = null
        // With a payment id and the 180 amount the dues clear, and the backend drops the user's
        // entry.
        model.clearDues("pay_7", "180")
        assertEquals(ClearDuesStatus.SUCCESS, waitFor { model.clearDuesStatusObservable.value }!!.first)
        assertFalse(backend.dues.containsKey(user))
    }

    @Test
    fun paytmLinkAndPenaltiesAreRead() {
        val model = model(0.0, 0.0, 0.0)
        model.getPaytmWalletInfo()
        val unlinked = waitFor { model.paytmInfoReceivedObservable.value }!!
        assertEquals(LinkPaytmViewModel.API_STATE.SUCCESS, unlinked.first)
        // With no balance stored, the call still succeeds but reports the wallet as not linked.
        assertFalse(unlinked.second!!.isLinked)

        backend.paytmBalances[user] = 75.5
        model.paytmInfoReceivedObservable.value = null
        model.getPaytmWalletInfo()
        assertEquals(75.5, waitFor { model.paytmInfoReceivedObservable.value }!!.second!!.paytmBalance)

        // Penalties are keyed by the user id 42 from prefs, not by the token.
        backend.penalties["42"] = listOf(mapOf("reason" to "Parked outside the zone", "amount" to 100.0, "booking_id" to "77"))
        model.fetchPenalties()
        assertEquals("Parked outside the zone", waitFor { model.penaltiesObservable.value }!!.single().reason)
    }

    @Test
    fun theScreenClearsTheDuesByCardOnlyWhenTheCheckoutIsPaid() {
        // Turns this remote-config switch on for this test only. The values are cleared at the
        // end.
        FirebaseRemoteConfig.getInstance().values["razorpay_enabled_switch"] = "true"
        backend.dues[user] = 300.0
        backend.wallets[user] = 100.0 to 0.0
        val controller = Robolectric.buildActivity(ClearDuesScreen::class.java).setup()
        val screen = controller.get()
        val payable = screen.findViewById<TextView>(R.id.tv_payable)
        // The screen loads the dues itself: 300 - 100 gives the 200.00 shown.
        waitUntil { payable.text == "To pay: Rs. 200.00" }
        assertEquals("To pay: Rs. 200.00", payable.text)
        val cardPay = screen.findViewById<View>(R.id.card_method).findViewById<View>(R.id.payButton)

        // No payment is prepared for this checkout, so it isn't completed, a toast says so, and
        // the dues stay at 300.
        cardPay.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Payment not completed", ShadowToast.getTextOfLatestToast())
        assertEquals(300.0, backend.dues[user])

        // The next checkout succeeds with this payment id. The dues clear, the wallet is emptied,
        // and the screen finishes with RESULT_OK.
        Checkout.payNextCheckout("pay_8")
        cardPay.performClick()
        waitUntil { screen.isFinishing }
        assertFalse(backend.dues.containsKey(user))
        assertEquals(0.0, backend.wallets[user]!!.first, 0.0)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The screen is taken down before the remote-config values are cleared.
        controller.pause().stop().destroy()
        FirebaseRemoteConfig.getInstance().values.clear()
    }
}
