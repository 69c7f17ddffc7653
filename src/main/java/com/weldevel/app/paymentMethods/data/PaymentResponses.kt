/*
 * Holds the JSON reply shapes for wallets and payment methods, plus the model a payment card
 * displays. Keys without SerializedName must match the property names exactly. When Gson builds
 * these it skips the constructor, so Kotlin defaults only apply when code builds the object;
 * missing keys then leave null, 0 or false.
 */
package com.weldevel.app.paymentMethods.data

import com.google.gson.annotations.SerializedName

/** The app wallet's balance and reward points. */
class BounceWalletResponse(val response: Data) {
    /**
     * Nested under the reply's response key. The wallet balance and reward points sit one level
     * deeper, in bounceWalletInfo.
     */
    class Data(val statusCode: Int, val status: String?, val msg: String?, val bounceWalletInfo: Info)
    class Info(val bounceWalletBalance: Double, val rewardPoints: Double)
}

/** The payment methods and their state. */
class PaymentMethodInfoResponse(val statusCode: Int, val paymentMethods: ArrayList<PaymentMethodInfo>?)

/** One payment method the server offers: which, whether linked, its balance, the linked number and the deposit it asks. */
class PaymentMethodInfo(
    @SerializedName("payment_method") val paymentMethod: String?,
    @SerializedName("is_linked") val isLinked: Boolean,
    val balance: Double?,
    @SerializedName("mobile_number") val mobileNumber: String? = null,
    @SerializedName("required_postpaid_amt") val requiredPostpaidAmt: Int? = null
)

/** A payment method as a card on the payment screen shows it. */
class PaymentMethodInfoModel(
    val paymentMethod: com.weldevel.app.payments.PaymentMethod,
    val balanceText: String?,
    val linkStatus: com.weldevel.app.payments.LinkStatus,
    val mobileNumber: String? = null,
    val requiredPostpaidAmt: Int = 100
)
