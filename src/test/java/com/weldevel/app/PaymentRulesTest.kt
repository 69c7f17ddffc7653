/*
 * Checks the payment view model's rules by building it with fixed amounts. It covers which method
 * the pay button emits and when the Razorpay option is offered.
 */
package com.weldevel.app

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.weldevel.app.payment.viewmodel.PaymentViewModel
import com.weldevel.app.payment.viewmodel.PaymentViewModel.PaymentMethod
import com.weldevel.app.utils.SingleLiveEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentRulesTest {
    @After
    fun tearDown() = FirebaseRemoteConfig.getInstance().values.clear()

    /** Which way the pay button sends the user (what the payment screen observes). */
    private fun PaymentViewModel.payWith(method: PaymentMethod?): PaymentMethod? {
        // With null, no method is selected, so the result shows what the model chooses by itself.
        method?.let { onPaymentMethodSelected(it) }
        onPayCTAClicked()
        @Suppress("UNCHECKED_CAST")
        val event = PaymentViewModel::class.java.getDeclaredField("onPayCTAClicked").apply { isAccessible = true }.get(this) as SingleLiveEvent<PaymentMethod>
        return event.value
    }

    @Test
    fun duesArePaidFromTheWalletFirstAndPaytmNeedsEnoughBalance() {
        // 300 due, 100 in the app wallet: 200 is left to pay.
        assertEquals(PaymentMethod.PAYTM_ADD_MONEY, PaymentViewModel(300.0, 150.0, 100.0, PaymentViewModel.PaymentType.DUES).payWith(PaymentMethod.PAYTM))
        // 150 in Paytm falls short of the 200 left, which leads to adding money. 200 is enough.
        // With 400 in the wallet nothing is left to pay, so the wallet pays.
        assertEquals(PaymentMethod.PAYTM, PaymentViewModel(300.0, 200.0, 100.0, PaymentViewModel.PaymentType.DUES).payWith(PaymentMethod.PAYTM))
        assertEquals(PaymentMethod.OTHER, PaymentViewModel(300.0, 0.0, 100.0, PaymentViewModel.PaymentType.DUES).payWith(PaymentMethod.OTHER))
        assertEquals(PaymentMethod.BOUNCE, PaymentViewModel(300.0, 0.0, 400.0, PaymentViewModel.PaymentType.DUES).payWith(null))

        FirebaseRemoteConfig.getInstance().values["razorpay_enabled_switch"] = "true"
        // With Razorpay on, a remainder of 1 after the wallet shows the option, but 0.5 does not.
        assertTrue(PaymentViewModel(300.0, 0.0, 299.0, PaymentViewModel.PaymentType.DUES).shouldShowRazorpayPaymentOption())
        assertFalse(PaymentViewModel(300.0, 0.0, 299.5, PaymentViewModel.PaymentType.DUES).shouldShowRazorpayPaymentOption())
        assertFalse(PaymentViewModel(300.0, 0.0, 300.0, PaymentViewModel.PaymentType.OTHER).hasAmountAfterBounceWallet())
    }
}
