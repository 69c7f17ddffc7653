/*
 * Sends the typed code to the coupon view model and reacts to its result. A message always
 * appears, and only a successful result closes the dialog. setCouponViewModel must be called
 * before the view is created, and setViewModel before a success arrives, or the lateinit access
 * throws.
 */
package com.weldevel.app.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.weldevel.app.R
import com.weldevel.app.payment.viewmodel.CouponViewModel
import com.weldevel.app.paymentMethods.viewmodel.PaymentMethodViewModel
import com.weldevel.app.utils.ToastHelper

/** Takes a coupon code and applies it; an applied coupon refreshes the payment methods. */
class ApplyCouponDialog : DialogFragment() {
    private lateinit var viewModel: PaymentMethodViewModel
    private lateinit var couponViewModel: CouponViewModel

    fun setViewModel(viewModel: PaymentMethodViewModel) {
        this.viewModel = viewModel
    }

    fun setCouponViewModel(couponViewModel: CouponViewModel) {
        this.couponViewModel = couponViewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.apply_coupon_dialog, container, false)
        val code = view.findViewById<EditText>(R.id.coupon_code)
        view.findViewById<View>(R.id.apply_coupon_cta).setOnClickListener { couponViewModel.applyCoupon(code.text.toString()) }
        // Observed with the dialog's lifecycle. The server's message is shown, or a generic one
        // when it sent none.
        couponViewModel.couponResult.observe(this, Observer {
            ToastHelper.makeText(requireContext(), it.second ?: getString(R.string.something_went_wrong_try_again)).show()
            // On failure the dialog stays open, so the user can correct the code and try again.
            if (it.first) {
                PaymentMethodViewModel.refresh(viewModel)
                dismiss()
            }
        })
        return view
    }
}
