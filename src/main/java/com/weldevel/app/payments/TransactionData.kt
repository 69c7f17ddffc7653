package com.weldevel.app.payments

/** Why a payment failed, as the payment service said. */
data class PaymentError(val code: Int, val message: String?)

/** How a checkout ended, for the kind of payment it was. */
data class TransactionData(
    val type: PaymentManager.TransactionType,
    val state: PaymentManager.TransactionState,
    val paymentId: String?,
    val error: PaymentError?
)
