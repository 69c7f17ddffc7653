/*
 * Inflates one card per payment method. setup binds the method and the view model and first shows
 * the card as not linked with no balance; later setData calls redraw it. Each setData chooses the
 * button's label and the view model event it feeds, so a click hands that model to the event.
 */
package com.weldevel.app.paymentMethods.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.weldevel.app.R
import com.weldevel.app.paymentMethods.data.PaymentMethodInfoModel
import com.weldevel.app.paymentMethods.viewmodel.PaymentMethodViewModel
import com.weldevel.app.payments.LinkStatus
import com.weldevel.app.payments.PaymentMethod

/**
 * The card of one payment method: its name, balance and one action, which depends on the method
 * and whether it is linked; the action is handed to the view model.
 */
class PaymentMethodView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val name: TextView
    private val balance: TextView
    private val cta: Button
    private lateinit var paymentMethod: PaymentMethod
    private lateinit var viewModel: PaymentMethodViewModel

    init {
        // Attaches the layout to this view, so the lookups below find its children.
        LayoutInflater.from(context).inflate(R.layout.payment_method_view, this, true)
        name = findViewById(R.id.pm_name)
        balance = findViewById(R.id.pm_balance)
        cta = findViewById(R.id.pm_cta)
    }

    fun setup(paymentMethod: PaymentMethod, viewModel: PaymentMethodViewModel) {
        this.paymentMethod = paymentMethod
        this.viewModel = viewModel
        // Indexes the name array by enum position, so the array must list names in PaymentMethod
        // order. The postpaid method is fourth in the enum and takes the fourth name.
        name.text = context.resources.getStringArray(R.array.payment_method_names)[paymentMethod.ordinal]
        setData(PaymentMethodInfoModel(paymentMethod, null, LinkStatus.NOT_LINKED))
    }

    /**
     * setup must run first, because paymentMethod and viewModel are lateinit.
     */
    fun setData(model: PaymentMethodInfoModel) {
        val linked = model.linkStatus == LinkStatus.LINKED
        // A postpaid card shows the refund text while refundInitiated is true, and a null flag
        // counts as false.
        balance.text = if (paymentMethod == PaymentMethod.BOUNCE_POSTPAID && viewModel.refundInitiated.get() == true)
            context.getString(R.string.refund_initiated) else model.balanceText
        // Branch order matters. The reward card always gets "earn more", linked or not. Any method
        // not named above, a linked CARD for example, falls through to "link".
        val (label, event) = when {
            paymentMethod == PaymentMethod.BOUNCE_REWARD -> R.string.earn_more to viewModel.addMoneyCtaClickedObservable
            paymentMethod == PaymentMethod.PAYTM && linked -> R.string.add_money to viewModel.postpaidPaymentCompleteObservable
            paymentMethod == PaymentMethod.BOUNCE_POSTPAID && linked -> R.string.withdraw to viewModel.withdrawCtaClickedObservable
            paymentMethod == PaymentMethod.BOUNCE_POSTPAID -> R.string.pay_deposit to viewModel.paymentMethodsInfo
            else -> R.string.link to viewModel.paymentMethodsInfo
        }
        cta.setText(label)
        // Each call replaces the listener, so a click sends the model from the latest setData.
        cta.setOnClickListener { event.value = model }
    }
}
