/*
 * Runs a Razorpay checkout for dues, postpaid or helmet-deposit payments and publishes the outcome
 * as a one-shot event. startCheckoutFlow records the transaction type and, when a remote-config
 * flag is on, first asks the backend for an order id. Every path then ends in startRazorpayFlow,
 * which builds the checkout options and opens the payment screen. Results come back through
 * onPaymentSuccess or onPaymentFailure, which pair them with the stored type and post them to the
 * SingleLiveEvent. The type sits in one shared field, so starting a new checkout before the
 * previous one reports changes the type that the earlier result is tagged with.
 */
package com.weldevel.app.payments

import android.app.Activity
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.weldevel.app.ApiConfig
import com.weldevel.app.payments.model.RazorpayOrderIdResponse
import com.weldevel.app.utils.SingleLiveEvent
import com.pixplicity.easyprefs.library.Prefs
import com.razorpay.Checkout
import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import org.json.JSONObject

object PaymentManager {

    enum class TransactionType {
        CLEAR_DUES,
        POSTPAID_PAYMENT,
        HELMET_DEPOSIT
    }

    enum class TransactionState {
        SUCCESS,
        FAILURE
    }

    /**
     * Set by startCheckoutFlow and read when a result arrives; it stays null until the first
     * checkout and is never cleared afterwards.
     */
    private var transactionType: TransactionType? = null
    private val transactionStateObservable = SingleLiveEvent<TransactionData>()

    fun getTransactionStateObservable(): SingleLiveEvent<TransactionData> {
        return transactionStateObservable
    }

    fun startCheckoutFlow(
        activity: Activity,
        drawable: Int,
        amount: Double,
        transactionType: TransactionType,
        onException: (() -> Unit)? = null
    ) {
        val apiConfig = ApiConfig.get(activity)
        // Stored before any network call so the type is already in place whichever branch opens
        // the checkout.
        this.transactionType = transactionType
        // With the flag off, the checkout opens at once with the raw amount and no order id.
        if (FirebaseRemoteConfig.getInstance().getBoolean("use_razorpay_offers_api")) {
            val api = PaymentApi.create(apiConfig.baseUrl, apiConfig.appToken, activity)
            // The amount is sent in main currency units as a Double; conversion to subunits
            // happens only in startRazorpayFlow's branch without an order id.
            api.getRazorpayOrderId(mapOf("amount" to amount))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { res: RazorpayOrderIdResponse ->
                        val statusCode = res.status
                        // A status outside 200–299 in the body, even on an HTTP-successful call,
                        // falls back to an amount-based checkout with no order id.
                        if (statusCode < 200 || statusCode > 299) {
                            startRazorpayFlow(
                                activity,
                                drawable,
                                null,
                                amount,
                                onException
                            )
                        } else {
                            startRazorpayFlow(
                                activity,
                                drawable,
                                res.data.orderId,
                                amount,
                                onException
                            )
                        }
                    },
                    { e: Throwable ->
                        startRazorpayFlow(activity, drawable, null, amount, onException)
                        // Network or parsing errors fall back to an amount-only checkout as well,
                        // and logging comes only after that fallback.
                        e.printStackTrace()
                        // Crashlytics is called only when Fabric has been initialized.
                        if (Fabric.isInitialized()) {
                            Crashlytics.log(e.message)
                        }
                    }
                )
        } else {
            startRazorpayFlow(activity, drawable, null, amount, onException)
        }
    }

    /**
     * With an orderId, amount and currency are taken from that order; without one, the amount in
     * subunits and INR are passed directly.
     */
    private fun startRazorpayFlow(
        activity: Activity,
        drawable: Int,
        orderId: String? = null,
        amount: Double,
        onException: (() -> Unit)?
    ) {
        val co = Checkout()
        co.setImage(drawable)
        co.setFullScreenDisable(true)

        try {
            val options = JSONObject()
            options.put("name", "Ridewell")
            if (orderId != null) {
                options.put("order_id", orderId)
            } else {
                // BigDecimal avoids binary rounding: 0.29 * 100 as a Double is 28.999999999999996,
                // which toInt truncates to 28, while BigDecimal gives 29. Any fraction beyond two
                // decimals is still truncated, so 10.555 becomes 1055.
                options.put(
                    "amount",
                    (BigDecimal.valueOf(amount) * BigDecimal.valueOf(100)).toInt()
                )            //pass amount in currency subunits
                options.put("currency", "INR")
            }

            // prefilling
            options.put("prefill.email", Prefs.getString("email", ""))
            // Prefill values come from preferences, and the two readonly flags from remote config
            // decide whether the user can edit them.
            options.put("prefill.contact", Prefs.getString("MOBILE", ""))

            // disabling
            options.put(
                "readonly.email", FirebaseRemoteConfig.getInstance()
                    .getBoolean("razorpay_prefilled_email_is_readonly")
            )
            options.put(
                "readonly.contact", FirebaseRemoteConfig.getInstance()
                    .getBoolean("razorpay_prefilled_contact_is_readonly")
            )

            // hiding
            options.put("hidden.email", true)

            // The notes travel with the payment; the key name records which kind of transaction
            // the amount belongs to.
            val notes = JSONObject()
            notes.put("contact", Prefs.getString("MOBILE", ""))

            // Rounds to two decimals for the note: 12.346 gives Math.round(1234.6) = 1235, which
            // becomes 12.35, and a whole 12.0 is written as "12.0".
            val roundOf: Long = Math.round(amount * 100.0)
            val rideAmount = roundOf.toDouble() / 100.0
            // Reads the shared field set by the latest startCheckoutFlow; CLEAR_DUES and a null
            // type both fall through to dues_amount.
            if (transactionType == TransactionType.POSTPAID_PAYMENT) {
                notes.put("sec_deposit_amount", rideAmount.toString())
            } else if (transactionType == TransactionType.HELMET_DEPOSIT) {
                notes.put("helmet_amount", rideAmount.toString())
            } else {
                notes.put("dues_amount", rideAmount.toString())
            }
            options.put("notes", notes)

            // theme color
            val themeOptions = JSONObject()
            themeOptions.put("color", FirebaseRemoteConfig.getInstance().getString(
                "razorpay_theme_color"
            ))
            options.put("theme", themeOptions)

            // If building the options or opening the checkout throws, no result event is posted;
            // onException in the catch below is the caller's only signal.
            co.open(activity, options)
        } catch (e: Exception) {
            Log.d("RazorpayCheckout", "Error in starting razorpay checkout: " + e.message)
            if (onException != null) {
                onException()
            }
        }
    }

    /**
     * Emits a SUCCESS event carrying transactionId and the stored type; nothing is emitted while
     * transactionType is null.
     */
    fun onPaymentSuccess(transactionId: String) {
        // Copied into a local because the field is a mutable var, and only a local allows the
        // smart cast to non-null.
        val type = transactionType
        if (type != null) {
            val paymentResult = TransactionData(
                type,
                TransactionState.SUCCESS,
                transactionId,
                null
            )
            transactionStateObservable.value = paymentResult
        }
    }

    /**
     * Mirrors onPaymentSuccess, but wraps the code and message in a PaymentError and carries no
     * transaction id.
     */
    fun onPaymentFailure(errorCode: Int, errorMessage: String?) {
        val type = transactionType
        if (type != null) {
            val paymentError = PaymentError(errorCode, errorMessage)
            val paymentResult =
                TransactionData(type, TransactionState.FAILURE, null, paymentError)
            transactionStateObservable.value = paymentResult
        }
    }
}
