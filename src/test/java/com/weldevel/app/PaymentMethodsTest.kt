package com.weldevel.app

import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.paymentMethods.viewmodel.PaymentMethodViewModel
import com.weldevel.app.paymentMethods.viewmodel.PaymentMethodViewModel.ApiState
import com.weldevel.app.payments.PaymentMethod
import com.weldevel.backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentMethodsTest {
    private val backend = Backend()
    private lateinit var user: String

    @Before
    fun setUp() {
        System.setProperty(ApiConfig.SETTING, backend.url)
        user = backend.signIn("9876543210")
        Prefs.putString("PERMANT_TOKEN", user)
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiConfig.SETTING)
        backend.close()
    }

    private fun <T> waitFor(read: () -> T?): T? {
        waitUntil { read() != null }
        return read()
    }

    @Test
    fun walletAndMethodsLoadAndAPostpaidDepositIsTakenAndWithdrawnOnce() {
        backend.wallets[user] = 120.0 to 30.0
        val model = PaymentMethodViewModel()
        model.refreshPaymentState()
        val wallet = waitFor { model.getBounceWalletInfo().value }!!
        assertEquals(ApiState.SUCCESS, wallet.first)
        assertEquals(PaymentMethod.BOUNCE_CASH, wallet.second!!.paymentMethod)
        assertEquals(120.0, wallet.second!!.paytmBalance)
        assertEquals(30.0, model.getBounceRewardPointsObservable().value!!.second!!.paytmBalance)
        assertEquals(listOf("PAYTM", "BOUNCE_POSTPAID"), waitFor { model.getPaymentMethodsInfo().value }!!.second!!.map { it.paymentMethod })

        model.onPaymentSuccess("pay_9", "500")
        assertEquals(ApiState.SUCCESS, waitFor { model.getPaymentStateObservable().value })
        assertEquals(500.0, backend.postpaidDeposits[user])

        model.requestRefund2()
        assertEquals(ApiState.SUCCESS, waitFor { model.getWithdrawCtaClickedObservable().value }!!.first)
        model.getWithdrawCtaClickedObservable().value = null
        model.requestRefund2()
        assertEquals(Pair(ApiState.ERROR, "No deposit to withdraw"), waitFor { model.getWithdrawCtaClickedObservable().value })
    }
}
