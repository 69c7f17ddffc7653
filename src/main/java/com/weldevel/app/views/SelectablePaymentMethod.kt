/*
 * A data-bound view that shows one payment method together with a pay button and a link button.
 * The pay button is a ButtonWithLoadingState, and its loading state is driven by writes to
 * ctaStateObservable. Clicks are forwarded to the optional callbacks. setPaymentMethodData must be
 * called before a link click, getPaymentMethod or setSelected, because paymentMethodData is
 * lateinit and reading it earlier throws.
 */
package com.weldevel.app.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import com.weldevel.app.core.R
import com.weldevel.app.core.databinding.SelectablePaymentMethodBinding
import com.weldevel.app.paymentMethods.data.PaymentMethodData
import com.weldevel.app.payments.PaymentMethod
import com.weldevel.app.utils.setBalanceText
import com.weldevel.app.utils.setVisible

class SelectablePaymentMethod @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    private lateinit var binding: SelectablePaymentMethodBinding

    private lateinit var paymentMethodData: PaymentMethodData

    /**
     * ObservableField notifies only when the value actually changes, so setting the current state
     * again does not call payButton.setState. The callback skips null values.
     */
    val ctaStateObservable = ObservableField<STATE>(STATE.STATIC)
    var onPayCtaClicked: (() -> Unit)? = null
    var onLinkCtaClicked: (() -> Unit)? = null

    init {
        init()
    }

    private fun init() {
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.selectable_payment_method, this, true)

        ctaStateObservable.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                ctaStateObservable.get()?.let {
                    binding.payButton.setState(it)
                }
            }
        })

        // When onPayCtaClicked is null, the click does nothing.
        binding.payButton.setOnClickListener {
            onPayCtaClicked?.invoke()
        }
        binding.linkButton.setOnClickListener {
            // Only PAYTM reacts to the link button; clicks for any other payment method are
            // ignored.
            if (paymentMethodData.paymentMethod == PaymentMethod.PAYTM) {
                onLinkCtaClicked?.invoke()
            }
        }
    }

    fun setPaymentMethodData(paymentMethodData: PaymentMethodData) {
        this.paymentMethodData = paymentMethodData
        binding.paymentMethodData = paymentMethodData
        // The balance row is shown only when paytmBalance is non-null, and its text is set from
        // the value converted to Double.
        binding.paymentMethodPaytmBalance.setVisible(paymentMethodData.paytmBalance != null)
        paymentMethodData.paytmBalance?.toDouble()?.let {
            binding.paymentMethodPaytmBalance.setBalanceText(it)
        }
    }

    fun getPaymentMethod() = paymentMethodData.paymentMethod

    /**
     * This writes to the data's selected observable and does not call super, so the View's own
     * selected flag is left unchanged.
     */
    override fun setSelected(selected: Boolean) {
        paymentMethodData.selected.set(selected)
    }
}
