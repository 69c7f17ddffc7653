// Stand-in for Razorpay's checkout (a payment service): no payment is taken here. Every checkout
// answers unpaid, unless a test has said what the next one answers (a test's own call alone).
package com.razorpay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

interface PaymentResultListener {
    fun onPaymentSuccess(razorpayPaymentId: String?)
    fun onPaymentError(code: Int, description: String?)
}

class Checkout {
    var image = 0
        private set
    var fullScreenDisabled = false
        private set

    fun setImage(drawable: Int) { image = drawable }
    fun setFullScreenDisable(disable: Boolean) { fullScreenDisabled = disable }

    /** Answers the activity (a [PaymentResultListener]) once the checkout closes: unpaid, or what a test set for it. */
    fun open(activity: Activity, options: JSONObject) {
        // Options are recorded, not read: no checkout screen opens.
        lastOptions = options
        val listener = activity as PaymentResultListener
        val paid = nextPaymentId
        nextPaymentId = null
        Handler(Looper.getMainLooper()).post {
            if (paid != null) listener.onPaymentSuccess(paid) else listener.onPaymentError(PAYMENT_CANCELLED, "Payment not completed")
        }
    }

    companion object {
        const val PAYMENT_CANCELLED = 0

        /** The options of the last checkout opened. */
        var lastOptions: JSONObject? = null
            private set

        private var nextPaymentId: String? = null

        /** For tests only: the next checkout is paid, with this payment id. */
        fun payNextCheckout(paymentId: String) {
            nextPaymentId = paymentId
        }
    }
}
