/*
 * Runs the helmet deposit screen: it loads the rider's helmet status through HelmetViewModel, asks
 * for an address and PIN code before a deposit payment, and offers a helmet return once one is
 * linked. Payment results arrive through the Razorpay listener methods, go on to PaymentManager,
 * and come back through its transaction-state LiveData. A successful transaction is then checked
 * with verifyPayment, and that outcome comes back on helmetStatus. updateUI first resets every
 * optional view, then redraws the screen for one status. showReturnHelmet, set only there, decides
 * what the single bottom button does.
 */
package com.weldevel.app.helmet

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.weldevel.app.R
import com.weldevel.app.extras.AppController
import com.weldevel.app.payments.PaymentManager
import com.weldevel.app.utils.ToastHelper
import com.weldevel.app.views.ConfirmDialog
import com.pixplicity.easyprefs.library.Prefs
import com.razorpay.PaymentResultListener
import kotlinx.android.synthetic.main.activity_helmet_delivery.*

class HelmetDeliveryScreen: AppCompatActivity(), PaymentResultListener {
    // Assigned in onCreate before init runs, because init registers observers on it right away.
    private lateinit var helmetViewModel: HelmetViewModel

    // Only used in onActivityResult. A result for either code with RESULT_OK triggers a status
    // fetch.
    private val PAYTM_ADD_MONEY_REQUEST_CODE = 1001
    private val PAYTM_LINK_REQUEST_CODE = 1002

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before init, since the synthetic view properties used there need this layout
        // inflated.
        setContentView(R.layout.activity_helmet_delivery)

        // Scoped to this activity, so the same ViewModel instance survives a configuration change.
        helmetViewModel = ViewModelProviders.of(this).get(HelmetViewModel::class.java)

        init()
    }

    private fun init(){

        // Keeps the pincode starting with "56"
        pincode_edit_text.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Setting the text here fires this watcher again, but "56" passes the check, so it
            // doesn't loop. For example, typing "5" into an empty field fails the check and the
            // field becomes "56", with the cursor moved to the end so typing goes on after it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(!s.toString().startsWith("56")){
                    pincode_edit_text.setText("56")
                    Selection.setSelection(pincode_edit_text.text, pincode_edit_text.text.toString().length)
                }
            }

        })

        et_address.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reads the field itself rather than s; both hold the same text here. The hint is
                // shown only while some address is typed.
                if(et_address.text.isNotEmpty()){
                    address_hint.visibility = View.VISIBLE
                } else {
                    address_hint.visibility = View.GONE
                }
            }

        })

        // Each emission is a status and message pair. Only ERROR passes its message on, and it
        // hides the bottom layout. Every other status gets an empty message and shows the layout.
        helmetViewModel.stateWithMessage().observe(this, Observer {
            helmet_progress.visibility = View.GONE

            if(it.first == HelmetViewModel.HelmetStatus.ERROR){
                bottom_layout.visibility = View.GONE
                updateUI(HelmetViewModel.HelmetStatus.ERROR, it.second)
            } else {
                bottom_layout.visibility = View.VISIBLE
                updateUI(it.first, "")
            }
        })

        // The progress bar shown here is hidden by the first emission from the observer above.
        helmet_progress.visibility = View.VISIBLE
        helmetViewModel.loadStatus()

        close_btn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        btn_deposit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The stored amount must be an integer string, or toInt throws. Other screens
                // write "0" here after a verification result, as this one does after a success.
                val transactionAmount = Prefs.getString("transaction_amt", "400").toInt()

                // showReturnHelmet is true only after updateUI drew the LINKED state, so the same
                // button either pays the deposit or asks to return the helmet.
                if(!showReturnHelmet) {
                    if (et_address.text.toString().trim().isEmpty()) {
                        ToastHelper.makeText(
                            this@HelmetDeliveryScreen,
                            "Please enter delivery address for helmet",
                            Toast.LENGTH_LONG
                        ).show()
                        return
                    } else if (pincode_edit_text.text.toString().trim().length < 6) {
                        ToastHelper.makeText(
                            this@HelmetDeliveryScreen,
                            "Please enter area PIN Code",
                            Toast.LENGTH_LONG
                        ).show()
                        return
                    } else {
                        // Writes back the amount just read, so the default of 400 is stored before
                        // paying. The verification step in the transaction observer reads this
                        // key, with a default of "0.0" of its own.
                        Prefs.putString("transaction_amt", transactionAmount.toString())
                        helmetViewModel.startDepositPayment(
                            this@HelmetDeliveryScreen,
                            transactionAmount
                        )
                        // Stays disabled until one of the observers below re-enables the button.
                        btn_deposit.isEnabled = false

                        val userId = Prefs.getString("user_id", "")

                        AppController.getAnalyticsHelper().track(
                            "Get Helmets Pay Deposit Click",
                            mapOf("user_id" to userId, "amount" to transactionAmount)
                        )
                    }
                } else {
                    ConfirmDialog.Builder()
                            .setTitle("Return Helmet")
                            .setMessage(getString(R.string.return_helmet_confirmation_msg))
                            .setNegativeButton(getString(R.string.no))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.yes))
                            .onPositiveClick {
                                helmet_progress.visibility = View.VISIBLE

                                // The button stays off and the progress bar stays up until an
                                // observer below runs and clears them.
                                helmetViewModel.refreshStatus()

                                btn_deposit.isEnabled = false
                            }
                            .onNegativeClick {}
                            .build()
                            .show(supportFragmentManager, null)


                }
            }
        })

        // Reports the return-helmet request. A null error message falls back to a generic text,
        // and success redraws the screen as REFUND_INITIATED.
        helmetViewModel.resultWithMessage().observe(this, Observer {
            helmet_progress.visibility = View.GONE
            btn_deposit.isEnabled = true

            if(it.first == HelmetViewModel.HelmetStatus.ERROR){
                ToastHelper.makeText(
                    this,
                    it.second?: "There was an error with your payment",
                    Toast.LENGTH_LONG
                ).show()

                val userId = Prefs.getString("user_id", "")

                AppController.getAnalyticsHelper().track(
                        "Get Helmet Return Helmet click",
                        mapOf("user_id" to userId, "bounce_server_response" to false)
                )
            } else {
                // That branch of updateUI ignores its address argument, so only the status matters
                // here.
                updateUI(HelmetViewModel.HelmetStatus.REFUND_INITIATED, et_address.text.toString())

                val userId = Prefs.getString("user_id", "")

                AppController.getAnalyticsHelper().track(
                        "Get Helmet Return Helmet click",
                        mapOf("user_id" to userId, "bounce_server_response" to true)
                )
            }
        })

        // Fed by PaymentManager, which the two Razorpay callbacks at the end of this class report
        // to. Only SUCCESS with a payment id starts verification. Any other state just logs
        // analytics with both flags false.
        PaymentManager.getTransactionStateObservable().observe(this, Observer {
            helmet_progress.visibility = View.GONE
            btn_deposit.isEnabled = true

            if(it.state == PaymentManager.TransactionState.SUCCESS) {
                // Read before verification, while the field still holds the PIN the user typed.
                // For example, "560001" becomes 560001, and an empty field sends null.
                val pinCode = pincode_edit_text.text.toString()
                it.paymentId?.let { paymentId ->
                    helmet_progress.visibility = View.VISIBLE
                    val transactionAmount = Prefs.getString("transaction_amt", "0.0")
                    helmetViewModel.verifyPayment(
                            paymentId,
                            transactionAmount,
                            et_address.text.toString(),
                            if (pinCode.isEmpty()) null else pinCode.toInt()
                    )
                }
            } else {
                val userId = Prefs.getString("user_id", "")

                AppController.getAnalyticsHelper().track(
                        "Get Helmet Payment Success",
                        mapOf("user_id" to userId, "razorpay_success" to false, "bounce_server_response" to false)
                )
            }
        })

        // Delivers the result of verifyPayment. Every branch first hides the progress bar and
        // re-enables the button.
        helmetViewModel.helmetStatus().observe(this, Observer {
            helmet_progress.visibility = View.GONE
            btn_deposit.isEnabled = true
            if(it == HelmetViewModel.HelmetStatus.ERROR) {
                // A failed verification keeps the stored amount, so paying again asks for the same
                // deposit. Success resets it to "0".
                ToastHelper.makeText(
                    this,
                    "There was an error with your payment. Please try again!",
                    Toast.LENGTH_LONG
                ).show()

                val userId = Prefs.getString("user_id", "")

                AppController.getAnalyticsHelper().track(
                        "Get Helmet Payment Success",
                        mapOf("user_id" to userId, "razorpay_success" to true, "bounce_server_response" to false)
                )

            } else {
                Prefs.putString("transaction_amt", "0")

                ToastHelper.makeText(
                    this,
                    getString(R.string.payment_successfull),
                    Toast.LENGTH_LONG
                ).show()

                val userId = Prefs.getString("user_id", "")

                AppController.getAnalyticsHelper().track(
                        "Get Helmet Payment Success",
                        mapOf("user_id" to userId, "razorpay_success" to true, "bounce_server_response" to true)
                )

                // The address argument is evaluated before updateUI runs, and updateUI rewrites
                // et_address first. So the address typed at payment time is what gets shown.
                updateUI(HelmetViewModel.HelmetStatus.PAYMENT_SUCCESS, et_address.text.toString())

                helmetViewModel.fetchHelmetStatus(false)
            }
        })

        // Called last, after every observer above has been attached.
        HelmetViewModel.fetchInitialState(helmetViewModel)
    }

    private fun showHelmetImage() {
        // The image URL comes from Remote Config, so what is shown can change without an app
        // update.
        val helmetImageUrl = FirebaseRemoteConfig.getInstance().getString("helmet_deposit_image_url")
        Glide.with(this).load(helmetImageUrl)
                .apply(RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .dontAnimate())
                        .into(helmet_image)
    }

    // Switches the bottom button between paying and returning. Reset to false on every updateUI
    // call.
    private var showReturnHelmet = false
    // Starts by resetting views and showReturnHelmet, then handles one status value compared by
    // equality. A value matching no branch keeps only the reset state. The button text joins a
    // string resource with the stored amount, which defaults to "400".
    fun updateUI(status:Any, address:String?){

        et_address.setText("56")
        Selection.setSelection(et_address.text, et_address.text.length)
        line_view.visibility = View.GONE
        address_container.visibility = View.GONE
        pincode_layout.visibility = View.GONE
        title_2_text.visibility =View.GONE
        helmetOffersText.visibility =View.GONE
        btn_deposit.text = getString(R.string.pay_deposit_of_400) + Prefs.getString("transaction_amt", "400")
        // Because of the PIN watcher in init, clearing the field leaves "56" in it.
        pincode_edit_text.setText("")
        showReturnHelmet = false

        if(status == HelmetViewModel.HelmetStatus.NOT_LINKED) {
            showHelmetImage()
            btn_deposit.visibility = View.VISIBLE
            line_view.visibility = View.VISIBLE

            // Each of the two titles and the offer text is shown only when its own Remote Config
            // flag is true, with its text read from Remote Config too.
            val titleText1Enabled =
                FirebaseRemoteConfig.getInstance().getBoolean("helmet_deposit_title_text1_enabled")
            if (titleText1Enabled) {
                title_text.visibility = View.VISIBLE
                title_text.text =
                    FirebaseRemoteConfig.getInstance().getString("helmet_deposit_title_text1")
            } else {
                title_text.visibility = View.GONE
            }

            val titleText2Enabled =
                FirebaseRemoteConfig.getInstance().getBoolean("helmet_deposit_title_text2_enabled")
            if (titleText2Enabled) {
                title_2_text.visibility = View.VISIBLE
                title_2_text.text =
                    FirebaseRemoteConfig.getInstance().getString("helmet_deposit_title_text2")
            } else {
                title_2_text.visibility = View.GONE
            }

            //Offer
            val offerEnabled =
                FirebaseRemoteConfig.getInstance().getBoolean("helmet_deposit_offer_enabled")
            if (offerEnabled) {
                helmetOffersText.visibility = View.VISIBLE
                helmetOffersText.text =
                    FirebaseRemoteConfig.getInstance().getString("helmet_deposit_offer_text")
            } else {
                helmetOffersText.visibility = View.GONE
            }

            subtitle.text = getString(R.string.helmet_pay_deposit_desc)

            address_container.visibility = View.VISIBLE
            pincode_layout.visibility = View.VISIBLE
            et_address.setText("")
            pincode_edit_text.setText("")

            address_text.visibility = View.GONE
            refundDesc.visibility = View.GONE

            AppController.getAnalyticsHelper().track("Get Helmets Not Linked Page")

        } else if(status == HelmetViewModel.HelmetStatus.LINKED){
            showHelmetImage()
            btn_deposit.text = getString(R.string.return_helmet)
            btn_deposit.visibility = View.VISIBLE
            title_text.text = getString(R.string.helmet_refund_title)
            subtitle.text = getString(R.string.have_a_safe_journey)
            address_text.visibility = View.GONE
            refundDesc.visibility = View.VISIBLE
            // The only place that turns on the return-helmet path of the deposit button.
            showReturnHelmet = true

            AppController.getAnalyticsHelper().track("Get Helmets Linked Page",
                mapOf("return_helmet_button_shown" to true))

        } else if(status == HelmetViewModel.HelmetStatus.REFUND_INITIATED) {
            btn_deposit.text = getString(R.string.return_helmet)
            btn_deposit.visibility = View.GONE
            title_text.text = getString(R.string.helmet_packup_soon)
            subtitle.text = getString(R.string.helmet_refund_initiated_desc)
            address_text.visibility = View.GONE
            refundDesc.visibility = View.GONE
            // This state uses a fixed drawable instead of the Remote Config image the other states
            // load.
            helmet_image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.illustration_refund_initiated))

            AppController.getAnalyticsHelper().track("Get Helmets Refund Initiated Page")

        } else if(status == HelmetViewModel.HelmetStatus.PAYMENT_SUCCESS){
            showHelmetImage()
            btn_deposit.text = getString(R.string.return_helmet)
            btn_deposit.visibility = View.GONE
            title_text.text = getString(R.string.helmet_on_the_way)
            subtitle.text = getString(R.string.delivery_address_)
            address_text.text = address
            address_text.visibility = View.VISIBLE
            refundDesc.visibility = View.GONE

            AppController.getAnalyticsHelper().track("Get Helmets Linked Page",
                mapOf("return_helmet_button_shown" to false))

        } else if(status == HelmetViewModel.HelmetStatus.ERROR) {

            showHelmetImage()

           // For "High demand. Try later.", the title is "High demand" and the subtitle is " Try
           // later.". With no period, the whole message becomes the title, and since the replace
           // finds nothing, the subtitle is the whole message too.
           if (address != null){
               // First sentence of the message is the title, the rest the subtitle
               title_text.text = address.split(".")[0]
               subtitle.text = address.replace(address.split(".")[0] + ".", "")

               AppController.getAnalyticsHelper().track("Get Helmets High Demand Page")
           } else {
               // A null message uses the built-in high-demand texts and logs no page event.
               title_text.text = getString(R.string.high_demand_helmets_tiltle)
               subtitle.text = getString(R.string.high_demand_helmet_sub_titles)
           }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results with other request codes or other result codes are ignored.
        if((requestCode == PAYTM_ADD_MONEY_REQUEST_CODE || requestCode == PAYTM_LINK_REQUEST_CODE) && resultCode == AppCompatActivity.RESULT_OK){
            helmetViewModel.fetchHelmetStatus(false)
        }
    }

    // Only forwards the failure. This screen reacts to it only through the transaction state
    // observed in init.
    override fun onPaymentError(errorCode: Int, errorMessage: String?) {
        PaymentManager.onPaymentFailure(errorCode, errorMessage)
    }

    override fun onPaymentSuccess(transactionId: String?) {
        // A null transactionId is dropped, so PaymentManager is never told about it.
        transactionId?.let { PaymentManager.onPaymentSuccess(it) }
    }
}
