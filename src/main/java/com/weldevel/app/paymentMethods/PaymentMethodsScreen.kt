/*
 * An activity that shows the user's payment methods (postpaid, Paytm, optionally lazypay, and
 * reward points) and drives them through one PaymentMethodViewModel. onCreate gets the view model
 * and reads two intent flags, then init() sets up the widgets, registers observers on the view
 * model's LiveData streams, and requests a refresh. A successful fetch fills the widgets and
 * records shared state (postPaidStatus, paytmBalanceText) that later decides which bottom sheet or
 * Paytm screen a tap opens. A deposit stores its amount in Prefs under "transaction_amt" before
 * the Razorpay checkout starts. Razorpay results go to PaymentManager, and this screen observes
 * PaymentManager's transaction state to report success back to the view model, which then clears
 * the stored amount.
 */
package com.weldevel.app.paymentMethods

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.weldevel.app.AnalyticsTracker
import com.weldevel.app.R
import com.weldevel.app.api.LegacyApi
import com.weldevel.app.databinding.ActivityPaymentMethodsScreenBinding
import com.weldevel.app.extras.AppController
import com.weldevel.app.openScreen
import com.weldevel.app.payment.ApplyCouponDialog
import com.weldevel.app.payment.viewmodel.CouponViewModel
import com.weldevel.app.paymentMethods.data.PaymentMethodInfoModel
import com.weldevel.app.paymentMethods.viewmodel.PaymentMethodViewModel
import com.weldevel.app.paymentMethods.widgets.PaymentMethodView
import com.weldevel.app.payments.LinkStatus
import com.weldevel.app.payments.PaymentManager
import com.weldevel.app.payments.PaymentMethod
import com.weldevel.app.paytm.addMoney.PaytmAddMoney
import com.weldevel.app.paytm.linking.LinkPaytmScreen
import com.weldevel.app.postpaid.PostpaidBottomSheet
import com.weldevel.app.utils.ToastHelper
import com.weldevel.app.views.ConfirmDialog
import com.pixplicity.easyprefs.library.Prefs
import com.razorpay.PaymentResultListener
import kotlinx.android.synthetic.main.activity_payment_methods_screen.*
import java.util.HashMap

/**
 * Implementing PaymentResultListener means checkout results arrive in onPaymentError and
 * onPaymentSuccess, and both only forward them to PaymentManager.
 */
class PaymentMethodsScreen : AppCompatActivity(), PaymentResultListener {


    ////////////////////////////   Paytm Related ////////////////////////////////////////////////


    private val PAYTM_ADD_MONEY_REQUEST_CODE = 1002
    /**
     * Request code for LinkPaytmScreen; an OK result with either code clears the refund state
     * before the refresh.
     */
    private val PAYTM_LINK_REQUEST_CODE = 1001
    /**
     * Balance text of the last fetched PAYTM entry, passed as crossSellCta of the add-money sheet;
     * null until a fetch succeeds.
     */
    var paytmBalanceText: String? = null
    /**
     * Updated from the BOUNCE_POSTPAID entry of each fetch. It starts as NOT_LINKED, so before the
     * first fetch the promotion sheets show whenever "promote_par_enabled_v2" is on.
     */
    private var postPaidStatus: LinkStatus = LinkStatus.NOT_LINKED




    ////////////////////////////   Paytm Related ////////////////////////////////////////////////
    private var clickRecharge = false
    /**
     * Set from the "postpaid" extra. It is cleared only when a fetch returns the postpaid entry as
     * NOT_LINKED, so a linked result leaves it set for later fetches.
     */
    private var clickPostpaid = false
    /**
     * Assigned in onCreate before init() runs; every observer and click lambda below reads it.
     */
    private lateinit var paymentMethodViewModel: PaymentMethodViewModel
    private lateinit var binding: ActivityPaymentMethodsScreenBinding
    /**
     * Order matters here: the widgets are set up first, then every observer and listener is
     * registered, and the refresh request comes last.
     */
    private fun init() {
        postpaid_pm.setup(PaymentMethod.BOUNCE_POSTPAID, paymentMethodViewModel)
        paytm_pm.setup(PaymentMethod.PAYTM, paymentMethodViewModel)
        // When the remote flag is false, the lazypay widget is never given the view model.
        if (FirebaseRemoteConfig.getInstance().getBoolean("is_lazypay_enabled")) {
            lazypay_pm.setup(PaymentMethod.LAZYPAY, paymentMethodViewModel)
        }
        bounce_rewards_pm.setup(PaymentMethod.BOUNCE_REWARD, paymentMethodViewModel)
        // The coupon prompt needs the SPANNABLE buffer type so its two colour spans are kept.
        val postpaidBSCouponTV = findViewById<TextView>(R.id.tv_wallet_cta_coupon)
        postpaidBSCouponTV.setText(builderApplyCoupon(), TextView.BufferType.SPANNABLE)

        // Any add-money CTA event opens the "referScreen" destination through openScreen, with the
        // payload ignored.
        paymentMethodViewModel.addMoneyCtaClickedObservable.observe(this, Observer {
            openScreen(AnalyticsTracker.getInstance(this), this, "referScreen", true)
        })

        // Emits the method the user tapped; the list observer also posts here for a pending
        // postpaid request. The amount is copied to requiredPostPaidAmt so that
        // startBouncePostPaidSheet, reached from a sheet's second CTA, shows the same figure.
        paymentMethodViewModel.paymentMethodsInfo.observe(this, Observer {paymentInfo ->
            requiredPostPaidAmt = paymentInfo?.requiredPostpaidAmt
            when (paymentInfo?.paymentMethod) {
                // A postpaid tap always opens the deposit-info sheet. Its deposit button stores
                // the amount in Prefs before starting checkout, because the transaction-success
                // observer reads it back from there.
                PaymentMethod.BOUNCE_POSTPAID -> {
                    // track
                    AppController.getAnalyticsHelper().track("Sidebar Payafterride Unlock Click")
                    // start BS
                    val title = FirebaseRemoteConfig.getInstance().getString("promote_par_main_title")
                    val text = FirebaseRemoteConfig.getInstance().getString("promote_par_main_text")
                    val crossText = FirebaseRemoteConfig.getInstance().getString("promote_par_notes_text")
                    // The string resource is a format pattern and takes the required amount (100
                    // when the server sent none) as its argument.
                    val ctaText = String.format(getString(R.string.security_deposit_intro_bs_cta), paymentInfo.requiredPostpaidAmt)
                    PostpaidBottomSheet.show(
                            title = title,
                            text = text,
                            crossSellText = crossText,
                            onDepositClick = {
                                Prefs.putString("transaction_amt",paymentInfo.requiredPostpaidAmt?.toString())
                                paymentMethodViewModel.startRazorpayCheckoutFlow(this, paymentInfo.requiredPostpaidAmt!!.toDouble())
                                AppController.getAnalyticsHelper().track("PAR Deposit Click", hashMapOf("user_id" to Prefs.getString("user_id", ""), "amount" to paymentInfo.requiredPostpaidAmt))
                                            },
                            ctaText = ctaText,
                            type = PostpaidBottomSheet.Type.DEPOSIT_INFO
                    )
                    .show(supportFragmentManager, "PostpaidPayment")
                    // Each sheet shown is followed by an onboarding event whose source names the
                    // entry point.
                    postPARonboardCTevent("Sidebar PAR Unlock")
                }
                // A Paytm tap offers the postpaid promotion only when postpaid is not linked and
                // the v2 flag is on. Otherwise it goes straight to Paytm linking.
                PaymentMethod.PAYTM -> {
                    if(postPaidStatus== LinkStatus.NOT_LINKED && FirebaseRemoteConfig.getInstance().getBoolean("promote_par_enabled_v2")){
                        val title = FirebaseRemoteConfig.getInstance().getString("promote_par_title_text")
                        // Unlike the postpaid branch, this title from remote config is used as a
                        // format pattern filled with the amount.
                        val modifiedTitle = String.format(title,paymentInfo.requiredPostpaidAmt)
                        val text = FirebaseRemoteConfig.getInstance().getString("promote_par_main_text")
                        val crossText = FirebaseRemoteConfig.getInstance().getString("promote_par_notes_text")
                        val ctaText = String.format(getString(R.string.security_deposit_intro_bs_cta),paymentInfo.requiredPostpaidAmt)
                      // In this LINK_PAYTM sheet the add-money button opens LinkPaytmScreen with
                      // flag "wallet", and the second CTA reopens the postpaid deposit sheet
                      // through startBouncePostPaidSheet.
                      PostpaidBottomSheet.show(
                        title = modifiedTitle,
                        text = text,
                        crossSellText = crossText,
                        onDepositClick = {
                            Prefs.putString("transaction_amt",paymentInfo.requiredPostpaidAmt?.toString())
                            paymentMethodViewModel.startRazorpayCheckoutFlow(this,paymentInfo.requiredPostpaidAmt!!.toDouble())
                            AppController.getAnalyticsHelper().track("PAR Deposit Click",hashMapOf("user_id"  to Prefs.getString("user_id",""),
                              "amount" to paymentInfo.requiredPostpaidAmt))

                        },
                        onAddMoneyClick = {
                            AppController.getAnalyticsHelper().track("PAR Paytm Link Click")
                            val intent = Intent(this, LinkPaytmScreen::class.java)
                            intent.putExtra("paytm_flag", "wallet")
                            startActivityForResult(intent, PAYTM_LINK_REQUEST_CODE)

                        },
                        ctaText = ctaText,
                        type = PostpaidBottomSheet.Type.LINK_PAYTM,
                        splashSecondCtaClick = {
                          startBouncePostPaidSheet()
                        }
                      )
                        .show(supportFragmentManager, "PostpaidPayment")
                        postPARonboardCTevent("Paytm Link (sidebar)")

                    }else{
                        // Direct path when the promotion does not apply; the result comes back to
                        // onActivityResult under the link request code.
                        val intent = Intent(this, LinkPaytmScreen::class.java)
                        intent.putExtra("paytm_flag", "wallet")
                        startActivityForResult(intent, PAYTM_LINK_REQUEST_CODE)
                    }



                }
                else -> {}
            }
        })

        // Same promotion check as the Paytm tap, but the sheet is ADD_MONEY and its button opens
        // PaytmAddMoney with "wallet_par". The fallback uses "wallet" instead. The last fetched
        // Paytm balance is shown as the cross-sell CTA.
        paymentMethodViewModel.postpaidPaymentCompleteObservable.observe(this, Observer {
                    requiredPostPaidAmt = it.requiredPostpaidAmt
                    if(postPaidStatus== LinkStatus.NOT_LINKED && FirebaseRemoteConfig.getInstance().getBoolean("promote_par_enabled_v2")){
                        val title = FirebaseRemoteConfig.getInstance().getString("promote_par_title_text")
                        val modifiedTitle = String.format(title,it.requiredPostpaidAmt)
                        val text = FirebaseRemoteConfig.getInstance().getString("promote_par_main_text")
                        val crossText = FirebaseRemoteConfig.getInstance().getString("promote_par_notes_text")
                        val ctaText = String.format(getString(R.string.security_deposit_intro_bs_cta),it.requiredPostpaidAmt)
                        PostpaidBottomSheet.show(
                          title = modifiedTitle,
                          text = text,
                          crossSellText = crossText,
                          onDepositClick = {
                              Prefs.putString("transaction_amt",it.requiredPostpaidAmt?.toString())
                              paymentMethodViewModel.startRazorpayCheckoutFlow(this,it.requiredPostpaidAmt!!.toDouble())
                              AppController.getAnalyticsHelper().track("PAR Deposit Click",hashMapOf("user_id"  to Prefs.getString("user_id",""),
                                "amount" to it.requiredPostpaidAmt))

                          },
                          onAddMoneyClick = {
                              AppController.getAnalyticsHelper().track("PAR Paytm Add Money Click")
                              val intent = Intent(this,PaytmAddMoney::class.java)
                              intent.putExtra("paytm_flag","wallet_par")
                              startActivityForResult(intent,PAYTM_ADD_MONEY_REQUEST_CODE)

                          },
                          ctaText = ctaText,
                          type = PostpaidBottomSheet.Type.ADD_MONEY,
                          splashSecondCtaClick = {
                            startBouncePostPaidSheet()
                          },
                          crossSellCta = paytmBalanceText
                        )
                          .show(supportFragmentManager, "PostpaidPayment")
                        postPARonboardCTevent("Paytm Add money (Sidebar)")
                    }else{
                        // The fallback opens add-money directly; onActivityResult refreshes the
                        // list whatever the outcome.
                        val intent = Intent(this, PaytmAddMoney::class.java)
                        intent.putExtra("paytm_flag", "wallet")
                        startActivityForResult(intent, PAYTM_ADD_MONEY_REQUEST_CODE)
                    }
        })


        // Emits a pair of API state and list of methods; anything other than SUCCESS only shows a
        // toast and leaves the widgets unchanged.
        paymentMethodViewModel.paymentMethodsObservable.observe(this,
                androidx.lifecycle.Observer {
                    if (it.first == PaymentMethodViewModel.ApiState.SUCCESS) {
                        val paymentTypes = it.second
                        paymentTypes?.apply {
                            // return@forEach acts like continue, so a PAYTM entry skips the
                            // postpaid check below.
                            paymentTypes.forEach {
                                if (it.paymentMethod == PaymentMethod.PAYTM) {
                                    paytmBalanceText = it.balanceText
                                    // A missing requiredPostpaidAmt defaults to 100 here and in
                                    // both postpaid models, so taps made after a fetch always
                                    // carry an amount.
                                    paytm_pm.setData(PaymentMethodInfoModel(
                                            PaymentMethod.PAYTM,it.balanceText,it.linkStatus,it.mobileNumber,it.requiredPostpaidAmt?:100))
                                    return@forEach
                                }
                                if (it.paymentMethod == PaymentMethod.BOUNCE_POSTPAID){
                                    // This status decides later whether the Paytm tap and the
                                    // completion event show the promotion sheets.
                                    postPaidStatus = it.linkStatus
                                    postpaid_pm.setData(PaymentMethodInfoModel(
                                            PaymentMethod.BOUNCE_POSTPAID,it.balanceText,it.linkStatus, requiredPostpaidAmt = it.requiredPostpaidAmt?:100))
                                    // Posting to paymentMethodsInfo reuses the tap observer, so a
                                    // pending postpaid request opens the deposit sheet exactly as
                                    // a manual tap would.
                                    if (clickPostpaid && it.linkStatus==LinkStatus.NOT_LINKED) {
                                        // postpaid checks
                                        paymentMethodViewModel.paymentMethodsInfo.value = PaymentMethodInfoModel(
                                                PaymentMethod.BOUNCE_POSTPAID,it.balanceText,it.linkStatus, requiredPostpaidAmt = it.requiredPostpaidAmt?:100)
                                        clickPostpaid = false
                                    }
                                }
                            }
                            // Runs after the loop so the Paytm widget already holds fresh data
                            // when the replayed recharge click fires.
                            if (clickRecharge) {
                                findViewById<Button>(R.id.btn_wallet_recharge).performClick()
                                clickRecharge = false
                            }
                        }
                    } else {
                        // Reached for every fetch that did not succeed, so repeated failures show
                        // repeated toasts.
                        ToastHelper.makeText(this,
                                "Error in fetching Payment Methods. Please try again!",
                                Toast.LENGTH_LONG).show()
                    }
                })

        // RECHARGE
        btn_wallet_recharge.setOnClickListener(RechargeClickListener)
        paymentMethodViewModel.paymentStateObservable.observe(this, PostpaidObserver(this))

        // The dialog gets the screen's view model plus a CouponViewModel from the custom factory.
        // Because it is scoped to this activity, every opening of the dialog shares one
        // CouponViewModel instance.
        apply_coupont_layout.setOnClickListener {
        val applyCouponDialog = ApplyCouponDialog()
        applyCouponDialog.setViewModel(paymentMethodViewModel)
        applyCouponDialog.setCouponViewModel(ViewModelProviders.of(this,viewModelFactory).get(CouponViewModel::class.java))
        applyCouponDialog.show(supportFragmentManager,null)
      }

        // On success the rewards widget always shows LINKED with the balance prefixed, so a
        // balance of 50 reads " ₹ 50". The nullable lookup skips the update if the view is absent.
        paymentMethodViewModel.bounceRewardPointsObservable.observe(this,
          Observer {
            if (it.first == PaymentMethodViewModel.ApiState.SUCCESS) {
              val paymentData = it.second
              paymentData?.apply {
                findViewById<PaymentMethodView?>(R.id.bounce_rewards_pm)
                  ?.setData(PaymentMethodInfoModel(
                    PaymentMethod.BOUNCE_REWARD, " ₹ " + paymentData.balance,
                    LinkStatus.LINKED))
              }

            } else {
              Toast.makeText(
                this,
                "Error in fetching zipride reward points info", Toast.LENGTH_SHORT)
                .show()
            }
          })
        // On success the payment id and the stored amount go to the view model, with "0.0" when
        // nothing was stored; a null payment id returns from the observer without calling it. Any
        // other state is logged with razorpay_success false.
        PaymentManager.getTransactionStateObservable().observe(this, Observer {
            if(it.state == PaymentManager.TransactionState.SUCCESS){
                paymentMethodViewModel.onPaymentSuccess(it.paymentId ?: return@Observer,Prefs.getString("transaction_amt", "0.0"))

            }else{
              AppController.getAnalyticsHelper().track("PAR Payment Success", hashMapOf("user_id"  to Prefs.getString("user_id",""),
                "razorpay_success" to false, "bounce_server_response" to false))
            }
        })

        // Both outcomes reset the stored amount to "0". Only success clears the refund state, and
        // the two analytics events differ only in bounce_server_response.
        paymentMethodViewModel.paymentCompletionObservable.observe(this, Observer {
            if (it == PaymentMethodViewModel.ApiState.ERROR) {
                Prefs.putString("transaction_amt", "0")
                ToastHelper.makeText(this, "There was an error with your payment. Please try again!", Toast.LENGTH_LONG).show()
                AppController.getAnalyticsHelper().track("PAR Payment Success", hashMapOf("user_id" to Prefs.getString("user_id", ""),
                    "razorpay_success" to true, "bounce_server_response" to false))
            } else {
                Prefs.putString("transaction_amt", "0")
                paymentMethodViewModel.setRefundState(false)
                AppController.getAnalyticsHelper().track("PAR Payment Success", hashMapOf("user_id" to Prefs.getString("user_id", ""),
                    "razorpay_success" to true, "bounce_server_response" to true))
            }
        })

        // Only the positive button asks for a refund; the negative handler is empty.
        paymentMethodViewModel.withdrawCtaClickedObservable.observe(this, Observer {
            AppController.getAnalyticsHelper().track("Sidebar Payafterride Withdraw Click")
            ConfirmDialog.Builder()
                .setTitle(getString(R.string.security_deposit_withdraw_confirm_text))
                .setNegativeButton("Cancel")
                .setPositiveButton("Withdraw")
                .setCancelable(true)
                .onNegativeClick {

                }
                .onPositiveClick {
                    AppController.getAnalyticsHelper().track("Payafterride Withdraw Confirm Click")
                    paymentMethodViewModel.requestRefund()
                }
                .build().show(supportFragmentManager, "ConfirmPostpaidBS")

        })


        // An error shows the server's message, or a fixed default if it is null; any other state
        // shows the refund sheet, whose CTA clears the refund state.
        paymentMethodViewModel.refundInitiationCompleteObservable.observe(this, Observer {
            when (it.first) {
                PaymentMethodViewModel.ApiState.ERROR -> {
                    ToastHelper.makeText(this, it.second ?: "There was an error with your payment", Toast.LENGTH_LONG).show()
                }
                else -> {
                    val title = getString(R.string.security_deposit_refund_bs_title)
                    val subText = getString(R.string.security_deposit_refund_bs_subtext)
                    val ctaText = getString(R.string.security_deposit_refund_bs_cta)
                    PostpaidBottomSheet.show(
                            title = title,
                            crossSellText = subText,
                            onDepositClick = {
                                paymentMethodViewModel.setRefundState(false)
                            },
                            ctaText = ctaText,
                            crossSellCtaClickHide = true,
                            type = PostpaidBottomSheet.Type.DEPOSIT_INFO
                    ).show(supportFragmentManager, "RefundInitiated")
                    AppController.getAnalyticsHelper().track("PAR Withdraw Refund Initiated Screen")
                }
            }
        })

        // Starts the fetch that the list and reward observers above depend on.
        PaymentMethodViewModel.refresh(paymentMethodViewModel)
    }


    /**
     * The binding and view model must exist, and both intent flags must be read, before init()
     * registers observers that depend on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_payment_methods_screen)
        // With the default provider the view model is kept per activity and survives configuration
        // changes.
        paymentMethodViewModel = ViewModelProviders.of(this).get(PaymentMethodViewModel::class.java)
        binding.apply {
            // The layout's own paymentMethodViewModel variable is set, so data-bound views share
            // the activity's instance.
            paymentMethodViewModel = this@PaymentMethodsScreen.paymentMethodViewModel
        }
        // Both extras default to false, so a plain launch replays no click.
        clickRecharge = intent.getBooleanExtra("recharge", false)
        clickPostpaid = intent.getBooleanExtra("postpaid", false)
        init()
        // Track Wallet Load Visit
        val eventValue = HashMap<String, String>()
        // Each visit is logged with fixed wallet and trigger values.
        eventValue["Wallet"] = "Wallet/Paytm"
        eventValue["Trigger"] = "Wallet Screen"
        AppController.getAnalyticsHelper().track("Wallet Load Visit", eventValue)
        // Back simply finishes; no state is saved.
        back_button.setOnClickListener {
            finish()
        }
    }

     /**
      * Written by the tap and completion observers and read only by startBouncePostPaidSheet; null
      * until one of them has fired.
      */
     var requiredPostPaidAmt : Int?=null
    /**
     * Shows the promotion sheet as DEPOSIT_INFO, built from the last recorded amount. Its
     * add-money button opens PaytmAddMoney with "wallet_par", and its second CTA calls this method
     * again so the sheet can be reopened.
     */
    fun startBouncePostPaidSheet() {
        val title = FirebaseRemoteConfig.getInstance().getString("promote_par_title_text")
        val modifiedTitle = String.format(title,requiredPostPaidAmt)
        val text = FirebaseRemoteConfig.getInstance().getString("promote_par_main_text")
        val crossText = FirebaseRemoteConfig.getInstance().getString("promote_par_notes_text")
        val ctaText = String.format(getString(R.string.security_deposit_intro_bs_cta),requiredPostPaidAmt)
        PostpaidBottomSheet.show(
                title = modifiedTitle,
                text = text,
                crossSellText = crossText,
                onDepositClick = {
                    Prefs.putString("transaction_amt",requiredPostPaidAmt?.toString())
                    paymentMethodViewModel.startRazorpayCheckoutFlow(this,requiredPostPaidAmt!!.toDouble())
                    AppController.getAnalyticsHelper().track("PAR Deposit Click",hashMapOf("user_id"  to Prefs.getString("user_id",""),
                        "amount" to requiredPostPaidAmt))


                },
                onAddMoneyClick = {
                    AppController.getAnalyticsHelper().track("PAR Paytm Add Money Click")
                    val intent = Intent(this,PaytmAddMoney::class.java)
                    intent.putExtra("paytm_flag","wallet_par")
                    startActivityForResult(intent,PAYTM_ADD_MONEY_REQUEST_CODE)

                },
                ctaText = ctaText,
                type = PostpaidBottomSheet.Type.DEPOSIT_INFO,
                splashSecondCtaClick = {
                    startBouncePostPaidSheet()
                }
        )
        .show(supportFragmentManager, "PostpaidPayment")

    }

    /**
     * Builds a grey question followed by a blue call to action. Each span covers its whole piece,
     * and flags 0 give the default span behaviour.
     */
    private fun builderApplyCoupon() : CharSequence {
            val builder = SpannableStringBuilder()

            var iconString = SpannableString("Have a coupon code? ")
            iconString.setSpan(ForegroundColorSpan(Color.parseColor("#7a7a7a")), 0, iconString.length, 0)
            builder.append(iconString)

            iconString = SpannableString("Apply Now")
            iconString.setSpan(ForegroundColorSpan(Color.parseColor("#131df5")), 0, iconString.length, 0)
            builder.append(iconString)
            return builder
        }




    /**
     * Any result, whatever the request or result code, triggers a refresh so balances and link
     * states reflect what the Paytm screens did.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if((requestCode==PAYTM_ADD_MONEY_REQUEST_CODE || requestCode == PAYTM_LINK_REQUEST_CODE) && resultCode == Activity.RESULT_OK){
            paymentMethodViewModel.setRefundState(false)
        }

        PaymentMethodViewModel.refresh(paymentMethodViewModel)
    }

    /**
     * Failures are passed on unchanged, including a null message.
     */
    override fun onPaymentError(errorCode: Int, errorMessage: String?) {
        PaymentManager.onPaymentFailure(errorCode, errorMessage)
    }

    override fun onPaymentSuccess(transactionId: String?) {
        // A null transaction id is dropped, so PaymentManager only receives non-null ids.
        if (transactionId == null) return
        PaymentManager.onPaymentSuccess(transactionId)
    }

        /**
         * Tracks "PAR onboarding" with the given source as the only property.
         */
        fun postPARonboardCTevent(source: String) {
            val eventValue = HashMap<String, String>()
            eventValue["source"] = source
            AppController.getAnalyticsHelper().track("PAR onboarding", eventValue)
        }





    /**
     * Built lazily on first use by the coupon dialog. It can create only CouponViewModel, from the
     * application and LegacyApi.create(); any other class throws IllegalArgumentException.
     */
    val viewModelFactory: ViewModelProvider.Factory by lazy {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // isAssignableFrom also accepts a request for any supertype of CouponViewModel,
                // which is why the unchecked cast is suppressed.
                if (modelClass.isAssignableFrom(CouponViewModel::class.java)) {
                    return CouponViewModel(application,
                      LegacyApi.create()
                    ) as T
                } else {
                    throw IllegalArgumentException("ViewModel Not Found")
                }
            }
        }
    }
}
