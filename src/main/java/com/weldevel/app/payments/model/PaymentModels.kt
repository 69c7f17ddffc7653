/*
 * Holds the Razorpay capture and order shapes and the payments API's plain reply. address and
 * pincode default to null when a capture is built without them.
 */
package com.weldevel.app.payments.model

import com.google.gson.annotations.SerializedName

/** A Razorpay payment to capture, with where a paid item goes. */
data class CapturePaymentRequest(
    val amount: String?,
    @SerializedName("payment_id") val paymentId: String,
    val address: String? = null,
    val pincode: Int? = null
)

/** A plain reply of the payments API: 200 when done, else why not. */
class Response(val statusCode: Int?, val message: String?)

/** A Razorpay order to pay. */
class RazorpayOrderIdResponse(val status: Int, val data: Data) {
    /**
     * orderId is null when the reply has no order_id key.
     */
    class Data(@SerializedName("order_id") val orderId: String?)
}
