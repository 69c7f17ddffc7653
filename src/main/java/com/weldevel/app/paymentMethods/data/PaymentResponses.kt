package com.weldevel.app.paymentMethods.data

/** The wallet's balance. */
class BounceWalletResponse

/** The payment methods and their state. */
class PaymentMethodInfoResponse
