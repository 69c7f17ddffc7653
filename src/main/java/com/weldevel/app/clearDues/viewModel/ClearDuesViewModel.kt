/*
 * Drives the clear-dues payment screen: it turns outstanding dues and the wallet and Paytm
 * balances into bound display values, and maps the user's chosen payment method to the action the
 * screen should take. It also makes the server calls that settle dues, reload the dues and
 * balances, read the Paytm balance and list penalties. Results go back through one-shot events,
 * mostly on the main thread. A failed settle triggers a reload, and the reload rewrites the three
 * balances, stores them in Prefs for the Razorpay flow, and recomputes every bound value through
 * onCreate.
 */
package com.weldevel.app.clearDues.viewModel

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import androidx.databinding.ObservableField
import com.crashlytics.android.Crashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonObject
import com.weldevel.app.R
import com.weldevel.app.api.BaseBounceApi
import com.weldevel.app.api.BounceApi
import com.weldevel.app.api.model.PenaltiesResult
import com.weldevel.app.api.model.PendingPenaltiesData
import com.weldevel.app.controller.ApiService
import com.weldevel.app.controller.Utilobj
import com.weldevel.app.paymentMethods.api.WalletInterface
import com.weldevel.app.payment.viewmodel.PaymentViewModel.PaymentMethod
import com.weldevel.app.paymentMethods.data.PaymentMethodData
import com.weldevel.app.paymentMethods.data.PaytmWalletResponse
import com.weldevel.app.paytm.linking.viewModel.LinkPaytmViewModel
import com.weldevel.app.payments.PaymentManager
import com.weldevel.app.utils.AmountFormatter
import com.weldevel.app.utils.SingleLiveEvent
import com.weldevel.app.viewModel.BaseObservableViewModel
import com.pixplicity.easyprefs.library.Prefs
import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.util.UUID

/**
 * The three balance parameters are vars because makeInitLoadCall replaces them with server values
 * before calling onCreate again.
 */
class ClearDuesViewModel constructor(private var outstandingAmount: Double,
                                     private var paytmBalance: Double,
                                     private var bounceWalletBalance: Double,
                                     private val bounceApi: BounceApi) : BaseObservableViewModel() {

    /**
     * The fields from here down are data-binding values that only onCreate writes, so they change
     * whenever the balances are reloaded.
     */
    val amtDeductedFromBounceWallet = ObservableField<Double>()
    val bounceWalletBlc = ObservableField<Double>()
    val paytmBlc = ObservableField<Double>()
    val paytmAddMoneyVisibility = ObservableField<Boolean>()
    val paytmMoneyToBeAdded = ObservableField<String>()
    val outstandingAmt = ObservableField<Double>()
    val payableAmount = ObservableField<Double>()

    /**
     * Each event pairs a status with an optional payload, for example a user-facing message or the
     * reloaded DuesInfo.
     */
    val clearDuesStatusObservable = SingleLiveEvent<Pair<ClearDuesStatus, String?>>()
    val initLoadStatusObservable = SingleLiveEvent<Pair<ClearDuesStatus, DuesInfo?>>()
    val paymentMethodSelectedObservable = SingleLiveEvent<PaymentMethod>()
    val payCtaClickedObservable = SingleLiveEvent<PaymentMethod>()
    val paytmInfoReceivedObservable = SingleLiveEvent<Pair<LinkPaytmViewModel.API_STATE, PaymentMethodData?>>()
    val penaltiesObservable = SingleLiveEvent<List<PendingPenaltiesData>?>()
    /**
     * Holds the current selection for onPayCTAClicked; it starts as BOUNCE until the user or
     * checkIfPaymentMethodNeedsToBePreSelected changes it.
     */
    var paymentMethod = PaymentMethod.BOUNCE

    init {
        // Runs onCreate at construction so the bindings have values before the first layout pass.
        onCreate()
    }

    companion object {
        @JvmStatic
        fun shouldShowLazypayPaymentMethod() =
                FirebaseRemoteConfig.getInstance().getBoolean("is_lazypay_enabled")
    }

    /**
     * Derives every bound value from the three balances. For example, dues 500, wallet 200 and
     * Paytm 250 give a Paytm shortfall of 300 - 250, so the add-money prompt shows "50.00". The
     * same inputs give a wallet part (outstandingAmt) of 200 and a payableAmount of 300. If the
     * wallet alone covers the dues, payableAmount is 0.0.
     */
    fun onCreate() {

        amtDeductedFromBounceWallet.set(outstandingAmount)

        bounceWalletBlc.set(bounceWalletBalance)

        paytmBlc.set(paytmBalance)

        paytmAddMoneyVisibility.set(outstandingAmount - bounceWalletBalance > paytmBalance)

        paytmMoneyToBeAdded.set(String.format("%.2f", (outstandingAmount - bounceWalletBalance) - paytmBalance))

        outstandingAmt.set(if (bounceWalletBalance >= outstandingAmount) {
            outstandingAmount
        } else {
            bounceWalletBalance
        })

        payableAmount.set(if (bounceWalletBalance >= outstandingAmount) {
            0.0
        } else {
            outstandingAmount - bounceWalletBalance
        })
    }

    fun shouldShowWalletBalanceContainer(): Boolean = bounceWalletBalance > 0.0

    /**
     * This is true only when onCreate set payableAmount to 0.0, which happens only when the wallet
     * covers the whole dues.
     */
    fun shouldShowClearDuesCTA(): Boolean = payableAmount.get() == 0.0

    /**
     * The card option needs the remote switch and a remainder of at least 1.0 after the wallet.
     * With dues 100.5 and wallet 100, the remainder is 0.5, so the option stays hidden.
     */
    fun shouldShowCardPaymentOption() = FirebaseRemoteConfig.getInstance().getBoolean("razorpay_enabled_switch") && (outstandingAmount - bounceWalletBalance >= 1.0F)

    fun onPaymentMethodSelected(paymentMethod: PaymentMethod) {
        this.paymentMethod = paymentMethod
        paymentMethodSelectedObservable.post(paymentMethod)
    }

    /**
     * Turns the selection into the action to post. PAYTM becomes PAYTM_ADD_MONEY when the Paytm
     * balance is below the remainder, OTHER passes through unchanged, and every other selection
     * posts BOUNCE.
     */
    fun onPayCTAClicked() {

        if (paymentMethod == PaymentMethod.PAYTM) {

            if (outstandingAmount - bounceWalletBalance > paytmBalance) {

                payCtaClickedObservable.post(PaymentMethod.PAYTM_ADD_MONEY)

            } else {

                payCtaClickedObservable.post(PaymentMethod.PAYTM)
            }

        } else if (paymentMethod == PaymentMethod.OTHER) {

            payCtaClickedObservable.post(PaymentMethod.OTHER)

        } else payCtaClickedObservable.post(PaymentMethod.BOUNCE)
    }

    /**
     * Both arguments must be non-empty for the payment details to be sent, and amount must parse
     * as a Double. Otherwise an empty map is sent, which the wallet-only path in
     * startRazorpayPaymentFlow relies on.
     */
    fun clearDues(transactionId: String? = null, amount: String? = null) {

        var clearDuesMap = HashMap<String, Any>()

        if (!TextUtils.isEmpty(transactionId) && (!TextUtils.isEmpty(amount))) {

            clearDuesMap = HashMap<String, Any>()
                    .apply {
                        put("payment_id", transactionId!!)
                        put("amount", AmountFormatter.formatAmount(amount!!.toDouble(), false))
                        put("method", "Razorpay")
                    }
        }

        BaseBounceApi.create()
                .clearDues(clearDuesMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { onSuccess() })
                { onClearDuesFailure(it) }
    }

    /**
     * Clears the amount that startRazorpayPaymentFlow saved, once the server has accepted the
     * settlement.
     */
    private fun onSuccess() {

        clearDuesStatusObservable.post(Pair(ClearDuesStatus.SUCCESS, null))
        Prefs.remove("razorpayAmount")
    }

    private fun onClearDuesFailure(throwable: Throwable?) {

        throwable?.printStackTrace()

        if (Fabric.isInitialized()) {

            Crashlytics.log(throwable?.message)
        }

        clearDuesStatusObservable.post(Pair(ClearDuesStatus.FAILURE,
                "Failed to clear dues. Please try again."))

        // After a failure, reloads the dues and balances so the screen shows the server's current
        // figures.
        makeInitLoadCall()
    }

    fun makeInitLoadCall() {
        val apiService = ApiService.create()
        val headers = HashMap<String, String>()
        // A new random AppId is generated for every call.
        headers["AppId"] = UUID.randomUUID().toString()
        headers["deviceType"] = "android"
        val initloadData = apiService.getIntialLoad(Utilobj.getApiKey(),
                Prefs.getString("PERMANT_TOKEN", ""),
                headers)
        println("intialservice==" + initloadData.request().toString())
        initloadData.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                try {
                    // A null body turns into the text "null", which JSONObject rejects. That
                    // exception lands in the catch below and is reported as FAILURE.
                    val data = JSONObject(response.body().toString())
                    val result = data.getJSONObject("result")
                    val dataObject = result?.getJSONObject("data")
                    val dueObject = dataObject?.optJSONObject("dues")
                    // getJSONObject throws when result or data is missing. The 0.0 fallbacks apply
                    // only when dues or its nested object is absent, because optDouble returns NaN
                    // for a missing key.
                    val bounceBalance = dueObject?.optJSONObject("wallet_balance")?.optDouble("balance") ?: 0.0
                    val paytmBalance = dueObject?.optJSONObject("paytm_detail")?.optDouble("balance") ?: 0.0
                    val bounceDues = dueObject?.optDouble("total_dues") ?: 0.0

                    // Stored for startRazorpayPaymentFlow, which reads these keys instead of the
                    // fields.
                    Prefs.putDouble("bounceBalance", bounceBalance)
                    Prefs.putDouble("paytmBalance", paytmBalance)
                    Prefs.putDouble("bounceDues", bounceDues)

                    outstandingAmount = bounceDues
                    bounceWalletBalance = bounceBalance
                    this@ClearDuesViewModel.paytmBalance = paytmBalance

                    // Recomputes all bindings from the new balances before the success event is
                    // posted, so observers see the updated values.
                    onCreate()

                    initLoadStatusObservable.post(Pair(ClearDuesStatus.SUCCESS, DuesInfo(outstandingAmount, this@ClearDuesViewModel.paytmBalance, bounceWalletBalance)))
                } catch (e: Exception) {
                    e.printStackTrace()
                    initLoadStatusObservable.post(Pair(ClearDuesStatus.FAILURE, null))
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                initLoadStatusObservable.post(Pair(ClearDuesStatus.FAILURE, null))
            }
        })
    }

    /**
     * Charges dues minus wallet balance from Prefs, so it depends on an earlier makeInitLoadCall.
     * For example, 500 dues and 200 wallet save "300.0" and start checkout for 300. A zero or
     * negative remainder skips checkout and settles with an empty request.
     */
    fun startRazorpayPaymentFlow(activity: Activity) {

        val bounceBalance = Prefs.getDouble("bounceBalance", 0.0)
        val bounceDues = Prefs.getDouble("bounceDues", 0.0)

        val amountToBePaid = bounceDues - bounceBalance

        if (amountToBePaid > 0.0) {
            Prefs.putString("razorpayAmount",
                    amountToBePaid.toString())
            Log.d("ClearDues", "Razorpay payment flow started")
            PaymentManager.startCheckoutFlow(activity,
                    R.drawable.bounce_logo,
                    amountToBePaid, PaymentManager.TransactionType.CLEAR_DUES) {

                // The trailing lambda posts the Razorpay failure message; when it is called is up
                // to PaymentManager.startCheckoutFlow.
                clearDuesStatusObservable.post(Pair(ClearDuesStatus.FAILURE,
                        "Sorry, we are facing issues with Razorpay currently. Please try an alternative payment option."))
            }

        } else {

            // The wallet balance covers the dues, so nothing is charged
            clearDues()
        }
    }

    fun checkIfPaymentMethodNeedsToBePreSelected() {

        // This is the exact negation of the shouldShowCardPaymentOption condition. When the card
        // option is hidden, Paytm is preselected.
        if (!FirebaseRemoteConfig.getInstance().getBoolean("razorpay_enabled_switch") || !(outstandingAmount - bounceWalletBalance >= 1.0F)) {

            paymentMethod = PaymentMethod.PAYTM

            paymentMethodSelectedObservable.post(paymentMethod)
        }
    }

    fun getPaytmWalletInfo() {

        val wallet = WalletInterface.create()
        val headerData: HashMap<String, String> = HashMap()

        // The default coordinates are used only when no location is stored under these keys.
        val latitude = Prefs.getString(Utilobj.getLatitudeKey(), "12.95396")
        headerData["lat"] = latitude

        val longitude = Prefs.getString(Utilobj.getLongitudeKey(), "77.4908531")
        headerData["lon"] = longitude

        wallet.getPaytmBalance(
            Utilobj.getApiKey(),
            Prefs.getString("PERMANT_TOKEN", ""),
            System.currentTimeMillis().toString(),
            headerData
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> onSuccess(response) },
                { error -> onFailure(error) })
    }

    /**
     * Status 200 caches the balance as a string and posts it. Statuses 601 and 602 post SUCCESS
     * with false and a 0.0 balance. Any other status posts nothing, so observers are not notified.
     */
    private fun onSuccess(response: PaytmWalletResponse) {
        if (response.getStatus() == 200) {

            Prefs.putString(
                "paytm_user_balance",
                response.getPaytmWalletInfo().getPaytmBalance().toString()
            )

            paytmInfoReceivedObservable.post(
                Pair(
                    LinkPaytmViewModel.API_STATE.SUCCESS,
                    PaymentMethodData(
                        com.weldevel.app.payments.PaymentMethod.PAYTM,
                        true,
                        response.getPaytmWalletInfo().getPaytmBalance()
                    )
                )
            )

        } else if (response.getStatus() == 601 || response.getStatus() == 602) {

            paytmInfoReceivedObservable.post(
                Pair(
                    LinkPaytmViewModel.API_STATE.SUCCESS,
                    PaymentMethodData(
                        com.weldevel.app.payments.PaymentMethod.PAYTM,
                        false,
                        0.0
                    )
                )
            )
        }
    }

    /**
     * Treats HTTP 601 and 602 the same way the status path in onSuccess does. Every other HTTP
     * code, and every non-HTTP error, posts ERROR with no data.
     */
    private fun onFailure(error: Throwable) {
        if (Fabric.isInitialized()) {
            Crashlytics.log(error.message)
        }
        if (error is HttpException) {
            if (error.code() == 601 || error.code() == 602) {
                paytmInfoReceivedObservable.post(
                    Pair(
                        LinkPaytmViewModel.API_STATE.SUCCESS,
                        PaymentMethodData(
                            com.weldevel.app.payments.PaymentMethod.PAYTM,
                            false,
                            0.0
                        )
                    )
                )
            } else {
                paytmInfoReceivedObservable.post(Pair(LinkPaytmViewModel.API_STATE.ERROR, null))
            }
        } else {
            paytmInfoReceivedObservable.post(Pair(LinkPaytmViewModel.API_STATE.ERROR, null))
        }
    }

    fun fetchPenalties() {

        // An empty user id is still sent when none is stored.
        val userId = Prefs.getString("user_id", "")

        bounceApi.getPenalties(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { onSuccess(it) }) { onPenaltiesFailure(it) }

    }

    /**
     * A status outside 200..299 posts null, the same value onPenaltiesFailure posts, so observers
     * cannot tell a rejected response from a failed call.
     */
    private fun onSuccess(result: PenaltiesResult) {

        val status = result.getStatus()

        if (status !in 200..299) {
            penaltiesObservable.post(null)
        } else penaltiesObservable.post(result.getData())
    }

    private fun onPenaltiesFailure(throwable: Throwable?) {

        if (Fabric.isInitialized()) {

            Crashlytics.log(throwable?.message)
        }

        penaltiesObservable.post(null)
    }

}
