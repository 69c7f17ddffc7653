/*
 * Lets the user pay off outstanding dues and hands the outcome back to the caller. The view model
 * is seeded with the dues, Paytm balance and wallet balance last kept in preferences, so render()
 * can show figures before the initial-load and Paytm wallet calls answer. Every pay button goes
 * through pay(), and the method the view model emits on payCtaClickedObservable picks the route:
 * Razorpay for a card, the Paytm add-money screen, or a direct clearDues() call. Card payments
 * come back through PaymentManager's shared transaction stream. Only a successful clearDues status
 * sets RESULT_OK and finishes.
 */
package com.weldevel.app.clearDues

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.pixplicity.easyprefs.library.Prefs
import com.razorpay.PaymentResultListener
import com.weldevel.app.App
import com.weldevel.app.R
import com.weldevel.app.api.ErrorHandler
import com.weldevel.app.clearDues.viewModel.ClearDuesStatus
import com.weldevel.app.clearDues.viewModel.ClearDuesViewModel
import com.weldevel.app.payment.viewmodel.PaymentViewModel.PaymentMethod
import com.weldevel.app.paymentMethods.data.PaymentMethodData
import com.weldevel.app.payments.PaymentManager
import com.weldevel.app.paytm.addMoney.PaytmAddMoney
import com.weldevel.app.paytm.linking.LinkPaytmScreen
import com.weldevel.app.utils.ToastHelper
import com.weldevel.app.utils.setVisible
import com.weldevel.app.views.SelectablePaymentMethod

/**
 * Clears the user's dues: the wallet pays first, the rest by Paytm or by card. Starts from the
 * amounts last stored and loads them afresh; ends with RESULT_OK once the dues are cleared.
 */
class ClearDuesScreen : AppCompatActivity(), PaymentResultListener, ErrorHandler {
    private lateinit var viewModel: ClearDuesViewModel
    private lateinit var paytm: SelectablePaymentMethod
    private lateinit var card: SelectablePaymentMethod

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.clear_dues_screen)
        // A new view model is built on every onCreate, so a recreated screen starts again from the
        // stored amounts. A missing preference counts as 0.0.
        viewModel = ClearDuesViewModel(Prefs.getDouble("bounceDues", 0.0), Prefs.getDouble("paytmBalance", 0.0),
            Prefs.getDouble("bounceBalance", 0.0), App.get(this).bounceApi(this, this))
        paytm = findViewById(R.id.paytm_method)
        card = findViewById(R.id.card_method)
        paytm.setPaymentMethodData(PaymentMethodData(com.weldevel.app.payments.PaymentMethod.PAYTM, false, null))
        card.setPaymentMethodData(PaymentMethodData(com.weldevel.app.payments.PaymentMethod.CARD, true, null))
        // Linking comes back through onActivityResult, which reloads the dues and the Paytm wallet
        // info.
        paytm.onLinkCtaClicked = {
            startActivityForResult(Intent(this, LinkPaytmScreen::class.java), LinkPaytmScreen.RequestCodes.getClearDuesRequestCode())
        }
        paytm.onPayCtaClicked = { pay(PaymentMethod.PAYTM) }
        card.onPayCtaClicked = { pay(PaymentMethod.OTHER) }
        // The wallet-only button sends BOUNCE, which the click observer below hands straight to
        // clearDues().
        findViewById<View>(R.id.clear_dues_cta).setOnClickListener { pay(PaymentMethod.BOUNCE) }

        viewModel.initLoadStatusObservable.observe(this, Observer { render() })
        // Only the pair's second value is used, and a null leaves the Paytm row showing what it
        // had.
        viewModel.paytmInfoReceivedObservable.observe(this, Observer { it.second?.let { data -> paytm.setPaymentMethodData(data) } })
        // Any other method, such as BOUNCE, leaves both rows unselected.
        viewModel.paymentMethodSelectedObservable.observe(this, Observer {
            paytm.isSelected = it == PaymentMethod.PAYTM
            card.isSelected = it == PaymentMethod.OTHER
        })
        // PAYTM and BOUNCE both fall to the else branch. PAYTM_ADD_MONEY can only come from the
        // view model, as no button here sends it.
        viewModel.payCtaClickedObservable.observe(this, Observer {
            when (it) {
                PaymentMethod.OTHER -> viewModel.startRazorpayPaymentFlow(this)
                PaymentMethod.PAYTM_ADD_MONEY -> startActivityForResult(Intent(this, PaytmAddMoney::class.java).putExtra("paytm_flag", "clear_dues"), ADD_MONEY_REQUEST_CODE)
                else -> viewModel.clearDues()
            }
        })
        // The stream is shared by all payments, so states of other transaction types are ignored
        // here.
        PaymentManager.getTransactionStateObservable().observe(this, Observer {
            if (it.type != PaymentManager.TransactionType.CLEAR_DUES) return@Observer
            // The charged amount is read from preferences under razorpayAmount and is null when
            // nothing is stored.
            if (it.state == PaymentManager.TransactionState.SUCCESS) viewModel.clearDues(it.paymentId, Prefs.getString("razorpayAmount", null))
            else ToastHelper.makeText(this, it.error?.message ?: getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show()
        })
        // A failure only shows a toast and leaves the screen open. The message is the view
        // model's, or a generic one when that is null.
        viewModel.clearDuesStatusObservable.observe(this, Observer {
            if (it.first == ClearDuesStatus.SUCCESS) {
                ToastHelper.makeText(this, getString(R.string.dues_cleared)).show()
                setResult(Activity.RESULT_OK)
                finish()
            } else ToastHelper.makeText(this, it.second ?: getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show()
        })

        // The stored amounts are rendered first; then a method is pre-selected and both network
        // loads start, and their answers arrive on the observers set up above.
        render()
        viewModel.checkIfPaymentMethodNeedsToBePreSelected()
        viewModel.makeInitLoadCall()
        viewModel.getPaytmWalletInfo()
    }

    /**
     * Each click first records the method, then asks the view model to act on it.
     */
    private fun pay(method: PaymentMethod) {
        viewModel.onPaymentMethodSelected(method)
        viewModel.onPayCTAClicked()
    }

    /** Shows the dues as the view model last worked them out. */
    private fun render() {
        // Null amounts are shown as 0.0.
        findViewById<TextView>(R.id.tv_dues).text = getString(R.string.dues_amount, viewModel.amtDeductedFromBounceWallet.get() ?: 0.0)
        findViewById<TextView>(R.id.tv_wallet_part).apply {
            text = getString(R.string.wallet_part, viewModel.outstandingAmt.get() ?: 0.0)
            setVisible(viewModel.shouldShowWalletBalanceContainer())
        }
        findViewById<TextView>(R.id.tv_payable).text = getString(R.string.payable_amount, viewModel.payableAmount.get() ?: 0.0)
        findViewById<TextView>(R.id.tv_paytm_add_money).apply {
            text = getString(R.string.paytm_add_money_needed, viewModel.paytmMoneyToBeAdded.get())
            setVisible(viewModel.paytmAddMoneyVisibility.get() == true)
        }
        card.setVisible(viewModel.shouldShowCardPaymentOption())
        // The Paytm row and the clear-dues button are never shown together.
        paytm.setVisible(!viewModel.shouldShowClearDuesCTA())
        findViewById<View>(R.id.clear_dues_cta).setVisible(viewModel.shouldShowClearDuesCTA())
    }

    /**
     * This runs for every request code and result, a cancelled one included.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A linked or topped-up Paytm wallet changes what can be paid with it.
        viewModel.makeInitLoadCall()
        viewModel.getPaytmWalletInfo()
    }

    override fun onPaymentSuccess(razorpayPaymentId: String?) {
        // A null id is dropped: PaymentManager is not told, so no transaction state follows from
        // this callback.
        if (razorpayPaymentId != null) PaymentManager.onPaymentSuccess(razorpayPaymentId)
    }

    /**
     * Razorpay failures go to PaymentManager, whose transaction stream this screen observes.
     */
    override fun onPaymentError(code: Int, description: String?) = PaymentManager.onPaymentFailure(code, description)

    companion object {
        // Request code for PaytmAddMoney; onActivityResult does not check it.
        private const val ADD_MONEY_REQUEST_CODE = 2002
    }
}
