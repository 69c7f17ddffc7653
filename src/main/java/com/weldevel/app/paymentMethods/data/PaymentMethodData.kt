/*
 * Pairs a payment method with its link state and optional balance. selected starts false, and data
 * binding watches it for changes.
 */
package com.weldevel.app.paymentMethods.data

import androidx.databinding.ObservableField
import com.weldevel.app.payments.PaymentMethod

/** A payment method as listed: whether it is linked, its balance, and whether the user picked it. */
class PaymentMethodData(val paymentMethod: PaymentMethod, val isLinked: Boolean, val paytmBalance: Double?) {
    val selected = ObservableField<Boolean>(false)
}
