/*
 * Holds two small handlers for the payment methods screen. One is an observer that warns only on
 * an ERROR state. The other is a click listener that opens the Paytm add-money screen and waits
 * for its result.
 */
package com.weldevel.app.paymentMethods

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.weldevel.app.paymentMethods.viewmodel.PaymentMethodViewModel
import com.weldevel.app.paytm.addMoney.PaytmAddMoney
import com.weldevel.app.utils.ToastHelper

/** Tells the user when the card checkout for the postpaid deposit could not be started. */
class PostpaidObserver(private val activity: Activity) : Observer<PaymentMethodViewModel.ApiState> {
    override fun onChanged(value: PaymentMethodViewModel.ApiState) {
        // Every other state is ignored.
        if (value == PaymentMethodViewModel.ApiState.ERROR)
            ToastHelper.makeText(activity, "The payment could not be started. Please try again!", Toast.LENGTH_LONG).show()
    }
}

/** Recharges the wallet: money is added through Paytm, and the screen refreshes when it returns (its add-money request code). */
object RechargeClickListener : View.OnClickListener {
    /**
     * The view's context must itself be an Activity, or the cast throws. 1002 is the request code
     * the result comes back with, and the "wallet" flag is passed on to PaytmAddMoney.
     */
    override fun onClick(view: View) {
        (view.context as Activity).startActivityForResult(Intent(view.context, PaytmAddMoney::class.java).putExtra("paytm_flag", "wallet"), 1002)
    }
}
