/*
 * A view model for a payment screen. It loads the payment methods from one endpoint and the wallet
 * balance and reward points from another, and posts each outcome as an ApiState, often paired with
 * data, into single-shot events. It also requests refunds, captures finished payments and starts a
 * Razorpay checkout. Every request runs on the io scheduler and reports on the main thread, using
 * the token stored under "PERMANT_TOKEN". After a successful refund or capture, only the payment
 * methods are reloaded.
 */
package com.weldevel.app.paymentMethods.viewmodel

import android.app.Activity
import androidx.databinding.ObservableField
import com.crashlytics.android.Crashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.weldevel.app.R
import com.weldevel.app.controller.ApiController
import com.weldevel.app.extras.AppController
import com.weldevel.app.paymentMethods.api.PaymentInterface
import com.weldevel.app.paymentMethods.data.BounceWalletResponse
import com.weldevel.app.paymentMethods.data.PaymentMethodInfo
import com.weldevel.app.paymentMethods.data.PaymentMethodInfoModel
import com.weldevel.app.payments.LinkStatus
import com.weldevel.app.payments.PaymentManager
import com.weldevel.app.payments.PaymentMethod
import com.weldevel.app.payments.model.CapturePaymentRequest
import com.weldevel.app.utils.AmountFormatter
import com.weldevel.app.utils.SingleLiveEvent
import com.weldevel.app.viewModel.BaseObservableViewModel
import com.pixplicity.easyprefs.library.Prefs
import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PaymentMethodViewModel : BaseObservableViewModel(){

    /**
     * Only the outcome is tagged. There is no loading state, so observers hear nothing until a
     * request ends.
     */
    enum class ApiState {
        SUCCESS, ERROR
    }

    companion object {
        /**
         * Sends the same balance and reward points twice: once as user attributes and once inside
         * a "Wallet Balance Fetch" event. It is called only after a 200 wallet response.
         */
        private fun postAnalyticsUpdateBounce(response: BounceWalletResponse) {
            HashMap<String,Any?>().apply {
                put("Weldevel Balance",response.response.bounceWalletInfo.bounceWalletBalance)
                put("Reward Points",response.response.bounceWalletInfo.rewardPoints)
                AppController.getAnalyticsHelper().setUserAttributes(this)
            }

            HashMap<String,Any?>().apply {
                put("Wallet","Reward Points & Weldevel")
                put("Status",response.response.status)
                put("Status Message",response.response.msg)
                put("Reward Points",response.response.bounceWalletInfo.rewardPoints)
                put("Weldevel Balance",response.response.bounceWalletInfo.bounceWalletBalance)
                AppController.getAnalyticsHelper().track("Wallet Balance Fetch",this)
            }
        }

        /** Reloads the payment methods and wallets of [viewModel]. */
        @JvmStatic
        fun refresh(viewModel: PaymentMethodViewModel) = viewModel.refreshPaymentState()

        /**
         * Reads the flag from remote config on each call, so the result can change between calls.
         */
        fun isLazypayEnabled():Boolean{
            return FirebaseRemoteConfig.getInstance().getBoolean("is_lazypay_enabled")
        }

    }

    /** A card's main action: link the method, or take the postpaid deposit. */
    val paymentMethodsInfo = SingleLiveEvent<PaymentMethodInfoModel>()

    /** The linked Paytm card's add-money action. */
    val postpaidPaymentCompleteObservable = SingleLiveEvent<PaymentMethodInfoModel>()

    /** The reward points card's action: earn more by referring. */
    val addMoneyCtaClickedObservable = SingleLiveEvent<PaymentMethodInfoModel>()

    /** The postpaid card's withdraw action. */
    val withdrawCtaClickedObservable = SingleLiveEvent<PaymentMethodInfoModel>()

    /** The payment methods as their cards show them. */
    val paymentMethodsObservable = SingleLiveEvent<Pair<ApiState, List<PaymentMethodInfoModel>?>>()
    /**
     * SUCCESS carries a PaymentMethodInfo built here with the BOUNCE_REWARD name, true and the
     * reward points. ERROR carries null.
     */
    val bounceRewardPointsObservable = SingleLiveEvent<Pair<ApiState, PaymentMethodInfo?>>()

    /** ERROR when the card checkout could not be started. */
    val paymentStateObservable = SingleLiveEvent<ApiState>()

    /** Whether a finished card payment was taken by the server. */
    val paymentCompletionObservable = SingleLiveEvent<ApiState>()
    /**
     * The String is the server's message, or a fixed fallback text when the request itself fails.
     */
    val refundInitiationCompleteObservable = SingleLiveEvent<Pair<ApiState, String?>>()

    /** The app wallet's balance, as the screen's layout binds it. */
    val walletBalance = ObservableField<String>()

    /** Whether a withdrawal of the deposit is under way. */
    val refundInitiated = ObservableField<Boolean>(false)

    /**
     * Within this class it is only ever set to true, after a refund request returns 200.
     */
    fun setRefundState(initiated: Boolean) = refundInitiated.set(initiated)

    /**
     * The refund and capture paths pass false. This skips the wallet reload, its "Wallet Load"
     * event and any change to walletBalance.
     */
    fun refreshPaymentState(withBounceWallet:Boolean = true){
        loadPaymentMethods()
        if(withBounceWallet){
            loadBounceWalletInfo()
        }
    }

    private fun loadPaymentMethods(){
        // The timestamp query value is the current time in milliseconds, so each call sends a
        // different value.
        PaymentInterface.create(appToken = ApiController.appToken(),
                token = Prefs.getString("PERMANT_TOKEN",""))
                .getPaymentsInfo(timeStamp = "${System.currentTimeMillis()}")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if(it.statusCode==200){
                        // A null list becomes empty. Entries whose paymentMethod string does not
                        // exactly equal an enum name are dropped, so a list of three with one
                        // unknown name yields two models.
                        paymentMethodsObservable.value = Pair(ApiState.SUCCESS, it.paymentMethods.orEmpty().mapNotNull { info ->
                            val method = PaymentMethod.values().firstOrNull { m -> m.name == info.paymentMethod } ?: return@mapNotNull null
                            // A null balance stays null rather than becoming a formatted string. A
                            // missing requiredPostpaidAmt defaults to 100.
                            PaymentMethodInfoModel(method, info.balance?.let { b -> "₹ " + AmountFormatter.formatAmount(b, false) },
                                if (info.isLinked) LinkStatus.LINKED else LinkStatus.NOT_LINKED, info.mobileNumber, info.requiredPostpaidAmt ?: 100)
                        })
                    }
                    else{
                        // A non-200 status posts ERROR with a null list, which observers can tell
                        // apart from SUCCESS with an empty list.
                        paymentMethodsObservable.value = Pair(ApiState.ERROR, null)
                    }
                },{exception->
                    if (Fabric.isInitialized()) {
                        // The failure is logged only when Fabric is running, but ERROR is posted
                        // either way.
                        Crashlytics.log(exception.message)
                    }
                    paymentMethodsObservable.value = Pair(ApiState.ERROR, null)
                })
    }

    private fun loadBounceWalletInfo() {
        // This event is tracked before the request, so it is sent even when the request later
        // fails.
        AppController.getAnalyticsHelper().track(event = "Wallet Load")
        // Only this request adds the "Bearer " prefix. The other requests pass the raw token to
        // create.
        val token = "Bearer ${Prefs.getString("PERMANT_TOKEN","")}"
        PaymentInterface.createForBounceWallet()
            .getWalletBalance(token = token, timeStamp = "${System.currentTimeMillis()}")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Any status other than 200 posts ERROR to the reward points observer.
                if(it.response.statusCode==200){
                    // Analytics go out before walletBalance and the reward points event are
                    // updated.
                    postAnalyticsUpdateBounce(response = it)
                    // Balance and reward points come from the same response.
                    walletBalance.set("₹ " + AmountFormatter.formatAmount(it.response.bounceWalletInfo.bounceWalletBalance, false))
                    bounceRewardPointsObservable.value = Pair(ApiState.SUCCESS, PaymentMethodInfo(PaymentMethod.BOUNCE_REWARD.name, true, it.response.bounceWalletInfo.rewardPoints))
                }else{
                    // walletBalance is left unchanged here, so it keeps the last balance that
                    // loaded.
                    bounceRewardPointsObservable.value = Pair(ApiState.ERROR, null)
                }
            },{
                if (Fabric.isInitialized()) {
                    Crashlytics.log(it.message)
                }
                // The reward points observer gets ERROR, so it hears of the failed request.
                bounceRewardPointsObservable.value = Pair(ApiState.ERROR, null)
            })
    }

    fun requestRefund(){
        PaymentInterface.create(appToken = ApiController.appToken(), token = Prefs.getString("PERMANT_TOKEN",""))
            .requestRefund()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The refund state is set before SUCCESS is posted, so an observer reacting to the
                // event already sees refundInitiated as true. The reload that follows is
                // asynchronous.
                if(it.statusCode==200){
                    setRefundState(true)
                    refundInitiationCompleteObservable.value = Pair(ApiState.SUCCESS, it.message)
                    refreshPaymentState(false)
                }else{
                    // A non-200 response still forwards the server's message, which may be null.
                    refundInitiationCompleteObservable.value = Pair(ApiState.ERROR, it.message)
                }
            },{
                if (Fabric.isInitialized()) {
                    Crashlytics.log(it.message)
                }
                // refundInitiated is left unchanged on failure.
                refundInitiationCompleteObservable.value = Pair(ApiState.ERROR,"There was an error in your payment. If the money has been deducted it would be refunded to you within 5 days" )
            })
    }

    /**
     * Captures a payment that the checkout flow has already completed, reporting the outcome
     * through paymentCompletionObservable.
     */
    fun onPaymentSuccess(transactionId: String, amount: String){
        // The checkout's transaction id is sent as the paymentId, and the amount is sent as the
        // given string.
        PaymentInterface.create(appToken = ApiController.appToken(), token = Prefs.getString("PERMANT_TOKEN",""))
                .capturePayment(capturePaymentRequest = CapturePaymentRequest(amount = amount, paymentId = transactionId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    paymentCompletionObservable
                            .value = if(it.statusCode==200){
                        // The reload is only started here, so its results arrive after SUCCESS has
                        // been posted.
                        refreshPaymentState(false)
                        ApiState.SUCCESS
                    }else{
                        ApiState.ERROR
                    }
                    // The stored amount is removed on any server response, 200 or not. It stays
                    // stored when the request itself fails.
                    Prefs.remove("transaction_amt")
                },{exception->
                    if (Fabric.isInitialized()) {
                        Crashlytics.log(exception.message)
                    }
                    // Unlike the refund path, no message goes with this ERROR.
                    paymentCompletionObservable.value = ApiState.ERROR
                })
    }

    fun startRazorpayCheckoutFlow(activity:Activity, amount:Double){
        // The checkout is started as a POSTPAID_PAYMENT with the app icon. The amount is a Double
        // here, while onPaymentSuccess takes it as a String.
        PaymentManager.startCheckoutFlow(activity, R.drawable.android_app_icon,
                amount = amount,transactionType = PaymentManager.TransactionType.POSTPAID_PAYMENT){
            // Runs only when the checkout could not be started.
            paymentStateObservable.value = ApiState.ERROR
        }
    }
}
