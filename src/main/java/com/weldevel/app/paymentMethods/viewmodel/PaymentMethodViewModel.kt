package com.weldevel.app.paymentMethods.viewmodel

import android.app.Activity
import com.crashlytics.android.Crashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.weldevel.app.R
import com.weldevel.app.controller.ApiController
import com.weldevel.app.extras.AppController
import com.weldevel.app.paymentMethods.api.PaymentInterface
import com.weldevel.app.paymentMethods.data.BounceWalletResponse
import com.weldevel.app.paymentMethods.data.PaymentMethodData
import com.weldevel.app.paymentMethods.data.PaymentMethodInfo
import com.weldevel.app.paymentMethods.data.PaymentMethodInfoModel
import com.weldevel.app.payments.PaymentManager
import com.weldevel.app.payments.PaymentMethod
import com.weldevel.app.payments.model.CapturePaymentRequest
import com.weldevel.app.utils.SingleLiveEvent
import com.weldevel.app.viewModel.BaseObservableViewModel
import com.pixplicity.easyprefs.library.Prefs
import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PaymentMethodViewModel : BaseObservableViewModel(){

    /**
     * The state posted alongside every API result. ERROR covers both non-200 replies and failed
     * requests.
     */
    enum class ApiState {
        SUCCESS, ERROR
    }

    companion object {
        /**
         * Sends two analytics events from one response. The first has no event name and the second
         * is "Wallet Balance Fetch".
         */
        private fun postAnalyticsUpdateBounce(response: BounceWalletResponse) {
            HashMap<String,Any?>().apply {
                put("Weldevel Balance",response.response.bounceWalletInfo.bounceWalletBalance)
                put("Reward Points",response.response.bounceWalletInfo.rewardPoints)
                AppController.getAnalyticsHelper().setUserAttributes(this)
            }

            HashMap<String,Any?>().apply {
                put("Wallet","Reward Points & Weldevel")
                put("Status",response.response.msg)
                put("Status Message",response.response.status)
                put("Reward Points",response.response.bounceWalletInfo.rewardPoints)
                put("Weldevel Balance",response.response.bounceWalletInfo.bounceWalletBalance)
                AppController.getAnalyticsHelper().track("Wallet Balance Fetch",this)
            }
        }

        fun isLazypayEnabled():Boolean{
            // Remote Config gives false when the key has no fetched or default value.
            return FirebaseRemoteConfig.getInstance().getBoolean("is_lazypay_enabled")
        }

    }

    private val addMoneyCtaClicked:SingleLiveEvent<PaymentMethodInfoModel> = SingleLiveEvent()
    private val linkCtaClicked:SingleLiveEvent<PaymentMethodInfoModel> = SingleLiveEvent()
    private val postpaidPaymentComplete:SingleLiveEvent<Unit> = SingleLiveEvent()
    private val refundInitiationComplete:SingleLiveEvent<Unit> = SingleLiveEvent()
    private val paymentMethodsInfo:SingleLiveEvent<Pair<ApiState, ArrayList<PaymentMethodInfo>?>> = SingleLiveEvent()
    private val bounceWalletInfo:SingleLiveEvent<Pair<ApiState, PaymentMethodData?>> = SingleLiveEvent()
    private val bounceRewardPoints:SingleLiveEvent<Pair<ApiState, PaymentMethodData?>> = SingleLiveEvent()
    private val paymentState:SingleLiveEvent<ApiState> = SingleLiveEvent()
    private val withdrawCtaClicked:SingleLiveEvent<Pair<ApiState,String?>> = SingleLiveEvent()

    fun getAddMoneyCtaClickedObservable():SingleLiveEvent<PaymentMethodInfoModel> =
            addMoneyCtaClicked

    fun getLinkCtaClickedObservable():SingleLiveEvent<PaymentMethodInfoModel> =
            linkCtaClicked

    fun getPostpaidPaymentCompleteObservable()=
            postpaidPaymentComplete

    fun getPaymentMethodsInfo():SingleLiveEvent<Pair<ApiState, ArrayList<PaymentMethodInfo>?>> =
            paymentMethodsInfo

    fun getBounceWalletInfo():SingleLiveEvent<Pair<ApiState, PaymentMethodData?>> =
            bounceWalletInfo
    fun getBounceRewardPointsObservable():SingleLiveEvent<Pair<ApiState, PaymentMethodData?>> =
            bounceRewardPoints

    fun getRefundInitiationCompleteObservable() =
        refundInitiationComplete

    fun getPaymentStateObservable():SingleLiveEvent<ApiState> =
            paymentState

    fun getWithdrawCtaClickedObservable():SingleLiveEvent<Pair<ApiState,String?>> =
        withdrawCtaClicked

    /**
     * The wallet balance is reloaded unless the caller passes false. The payment method list
     * always reloads.
     */
    fun refreshPaymentState(withBounceWallet:Boolean = true){
        loadPaymentMethods()
        if(withBounceWallet){
            loadBounceWalletInfo()
        }
    }

    /**
     * Results are observed on the main thread, so every value assignment below runs there.
     */
    private fun loadPaymentMethods(){
        PaymentInterface.create(appToken = ApiController.appToken(),
                token = Prefs.getString("PERMANT_TOKEN",""))
                .getPaymentsInfo(timeStamp = "${System.currentTimeMillis()}")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if(it.statusCode==200){
                        // The payload is set only on SUCCESS. ERROR always carries null.
                        paymentMethodsInfo
                                .value = Pair(ApiState.SUCCESS,it.paymentMethods)
                    }
                    else{
                        paymentMethodsInfo
                                .value = Pair(ApiState.ERROR,null)
                    }
                },{exception->
                    if (Fabric.isInitialized()) {
                        Crashlytics.log(exception.message)
                    }
                    paymentMethodsInfo
                            .value = Pair(ApiState.ERROR,null)
                })
    }

    private fun loadBounceWalletInfo() {
        AppController.getAnalyticsHelper().track(event = "Wallet Load")
        // Only the wallet endpoint gets the "Bearer " prefix; the other calls pass the bare token
        // as baseAuthToken. With no stored token, the header reads "Bearer " alone.
        val token = "Bearer ${Prefs.getString("PERMANT_TOKEN","")}"
        PaymentInterface.createForBounceWallet()
            .getWalletBalance(token = token, timeStamp = "${System.currentTimeMillis()}")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Any status other than 200 posts nothing to either wallet event, so observers
                // keep their last value and get no ERROR.
                if(it.response.statusCode==200){
                    postAnalyticsUpdateBounce(response = it)
                    // Balance and reward points come from the same response and are posted one
                    // after the other, each with isLinked set to false.
                    bounceWalletInfo.value = Pair(ApiState.SUCCESS, PaymentMethodData(PaymentMethod.BOUNCE_CASH,false,it.response.bounceWalletInfo.bounceWalletBalance))
                    bounceRewardPoints.value = Pair(ApiState.SUCCESS, PaymentMethodData(PaymentMethod.BOUNCE_REWARD,false,it.response.bounceWalletInfo.rewardPoints))
                }
            },{
                if (Fabric.isInitialized()) {
                    Crashlytics.log(it.message)
                }
                // Both events get ERROR together, so each observer gets a result even when the
                // request fails.
                bounceWalletInfo.value = Pair(ApiState.ERROR, null)
                bounceRewardPoints.value = Pair(ApiState.ERROR, null)
            })
    }

    fun requestRefund2(){
        PaymentInterface.create(appToken = ApiController.appToken(), token = Prefs.getString("PERMANT_TOKEN",""))
            .requestRefund()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if(it.statusCode==200){
                    withdrawCtaClicked.value = Pair(ApiState.SUCCESS, null)
                }else{
                    withdrawCtaClicked.value = Pair(ApiState.ERROR, it.message)
                }
            },{
                if (Fabric.isInitialized()) {
                    Crashlytics.log(it.message)
                }
                // A failed request gets this fixed text, while a non-200 reply passes the server's
                // message, which may be null.
                withdrawCtaClicked.value = Pair(ApiState.ERROR,"There was an error in your payment. If the money has been deducted it would be refunded to you within 5 days" )
            })
    }

    /**
     * Captures a payment that the checkout flow has already completed, reporting the outcome
     * through paymentState.
     */
    fun onPaymentSuccess(transactionId: String, amount: String){
        PaymentInterface.create(appToken = ApiController.appToken(), token = Prefs.getString("PERMANT_TOKEN",""))
                .capturePayment(capturePaymentRequest = CapturePaymentRequest(amount = amount, paymentId = transactionId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    paymentState
                            .value = if(it.statusCode==200){
                        ApiState.SUCCESS
                    }else{
                        ApiState.ERROR
                    }
                    // The stored amount is cleared after any response, 200 or not, but kept when
                    // the request itself fails.
                    Prefs.remove("transaction_amt")
                },{exception->
                    if (Fabric.isInitialized()) {
                        Crashlytics.log(exception.message)
                    }
                    paymentState.value = ApiState.ERROR
                })
    }

    fun startRazorpayCheckoutFlow(activity:Activity, amount:Double){
        PaymentManager.startCheckoutFlow(activity, R.drawable.android_app_icon,
                amount = amount,transactionType = PaymentManager.TransactionType.POSTPAID_PAYMENT){
            // This callback only ever posts ERROR; this method never posts SUCCESS itself.
            paymentState.value = ApiState.ERROR
        }
    }
}
