/*
 * Backs a payment screen for dues or other payments, using balances fixed at construction to
 * decide which options show. User actions go out as single-shot events. onPaymentMethodSelected
 * must run before onPayCTAClicked, or the CTA falls through to BOUNCE. The observable fields are
 * never assigned here.
 */
package com.weldevel.app.payment.viewmodel

import androidx.databinding.ObservableField
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.weldevel.app.utils.SingleLiveEvent
import com.weldevel.app.viewModel.BaseObservableViewModel

class PaymentViewModel(
    private var outstandingAmount: Double,
    private var paytmBalance: Double,
    private var bounceWalletBalance: Double,
    private val paymentType: PaymentType
) : BaseObservableViewModel() {

    var amtDeductedFromBounceWallet = ObservableField<Double>()
    var bounceWalletBlc = ObservableField<Double>()
    var paytmBlc = ObservableField<Double>()
    var paytmAddMoneyVisibility = ObservableField<Boolean>()
    var paytmMoneyToBeAdded = ObservableField<String>()
    var payableAmount = ObservableField<Double>()
    val onDuesHelpClickedObservable = SingleLiveEvent<Unit>()
    val onPaymentMethodSelectedObservable = SingleLiveEvent<PaymentMethod>()
    val onPayCTAClicked = SingleLiveEvent<PaymentMethod>()
    var paymentMethod: PaymentMethod? = null

    fun shouldShowDues(): Boolean {
        return paymentType == PaymentType.DUES
    }

    fun hasAmountAfterBounceWallet(): Boolean {
        // True when the wallet does not cover the dues, e.g. 500 outstanding minus 200 wallet
        // leaves 300.
        return (outstandingAmount - bounceWalletBalance) > 0
    }


    fun shouldShowClearDuesHelpLayout(): Boolean {
        return this.paymentType == PaymentType.DUES && FirebaseRemoteConfig.getInstance().getBoolean(
            "enable_freshchat")
    }

    fun shouldShowRazorpayPaymentOption(): Boolean {
        // Needs at least 1 left after the wallet, so 0.5 left hides this option although
        // hasAmountAfterBounceWallet is true.
        return FirebaseRemoteConfig.getInstance().getBoolean("razorpay_enabled_switch") && (outstandingAmount - bounceWalletBalance) >= 1
    }

    fun onDuesHelpClicked() {
        onDuesHelpClickedObservable.setValue(Unit)
    }

    fun onPaymentMethodSelected(paymentMethod: PaymentMethod) {
        this.paymentMethod = paymentMethod
        onPaymentMethodSelectedObservable.setValue(paymentMethod)
    }

    /**
     * Turns the stored method into the event to emit; a null or BOUNCE method emits BOUNCE.
     */
    fun onPayCTAClicked() {
        if (paymentMethod == PaymentMethod.PAYTM) {
            // Example: 500 outstanding, 200 wallet, 250 Paytm gives 300 > 250, so PAYTM_ADD_MONEY;
            // an exact match pays with PAYTM.
            if (outstandingAmount - bounceWalletBalance > paytmBalance) {
                // show paytm add money screen
                onPayCTAClicked.setValue(PaymentMethod.PAYTM_ADD_MONEY)
            } else onPayCTAClicked.setValue(PaymentMethod.PAYTM)
        } else if (paymentMethod == PaymentMethod.OTHER) onPayCTAClicked.setValue(PaymentMethod.OTHER)
        else onPayCTAClicked.setValue(PaymentMethod.BOUNCE)
    }

    enum class PaymentType {
        DUES, OTHER
    }

    enum class PaymentMethod {
        PAYTM, OTHER, BOUNCE, PAYTM_ADD_MONEY
    }
}
