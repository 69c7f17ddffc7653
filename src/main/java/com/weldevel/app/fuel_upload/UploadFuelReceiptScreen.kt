/*
 * Collects a fuel receipt photo, a bill amount, an optional odometer reading and a refund method
 * for one booking, then tells the caller whether the upload finished. Launch data comes from
 * intent extras on first creation and from the saved-instance bundle after recreation, and
 * onSaveInstanceState writes the same keys back. setupViews attaches text watchers and LiveData
 * observers that push input into UploadFuelViewModel and call refresh so it can recompute the
 * submit button state. Camera capture goes through the generated permission check, and results
 * from the camera and the Paytm linking screen return through onActivityResult. Close, back and
 * the success dialog all leave through finishWithResult, which returns the receipt image path on
 * success.
 */
package com.weldevel.app.fuel_upload

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonObject
import com.weldevel.app.App
import com.weldevel.app.R
import com.weldevel.app.dialogs.FuelUploadInfoDialog
import com.weldevel.app.api.BounceApi
import com.weldevel.app.api.ErrorHandler
import com.weldevel.app.extensions.ViewUtils
import com.weldevel.app.fuel_upload.adapter.RefundMethodsAdapter
import com.weldevel.app.fuel_upload.model.RefundMethodType
import com.weldevel.app.utils.ToastHelper
import com.weldevel.app.views.ConfirmDialog
import com.weldevel.app.views.EditboxState
import kotlinx.android.synthetic.main.activity_upload_fuel_receipt_screen.*
import org.json.JSONObject
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class UploadFuelReceiptScreen : AppCompatActivity(), ErrorHandler {

    /**
     * These six texts are only displayed. They live in the activity rather than the view model, so
     * each one must be written to the bundle by hand and read back in onCreate.
     */
    private var highlightedMessage: String ?= null
    private var claimAmountText: String ?= null
    private var odoTopText: String ?= null
    private var odoTitle: String ?= null
    private var odoSubtext: String ?= null
    private var odoImageUrl: String ?= null

    private lateinit var uploadFuelViewModel: UploadFuelViewModel

    private lateinit var bounceApi: BounceApi
    /**
     * Built only once refund options have loaded, which is why onActivityResult checks
     * isInitialized before using it.
     */
    private lateinit var refundMethodsAdapter: RefundMethodsAdapter

    /**
     * Kept as lambdas so the submit-button observer can attach them as click handlers when the
     * state changes.
     */
    private val onSubmitClicked: () -> Unit = {
        submitUpiId()
    }

    private val onVerifyClicked: () -> Unit = {
        verifyUpi()
    }

    /**
     * The view model and the texts are restored before setupViews runs, because setupViews reads
     * the texts directly and its observers start from the restored view model state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_fuel_receipt_screen)
        uploadFuelViewModel = ViewModelProviders.of(this).get(
            UploadFuelViewModel::class.java
        )

        bounceApi = App.get(this).bounceApi(this, this)
        uploadFuelViewModel.setBookingId(
            if (savedInstanceState == null) {
                // On first launch this reads the same key that getUploadFuelReceiptScreenIntent
                // writes. If the caller put no extra, this is null.
                intent.getStringExtra(getBookingIdKeyName())
            } else {
                savedInstanceState.getString(bookingIdKey)
            }
        )
        uploadFuelViewModel.setMaxClaimAmount(
            if (savedInstanceState == null) {
                // 10000.0 is used only when the launching intent carries no maxClaimAmount extra.
                intent.getDoubleExtra(
                    maxClaimAmountKey,
                    10000.0
                )
            } else {
                // The key is always present after a save, because onSaveInstanceState writes a
                // double even when the view model value is null.
                savedInstanceState.getDouble(maxClaimAmountKey)
            }
        )
        savedInstanceState?.apply {
            // A missing key yields null, which the nullable cast accepts, so the screen comes back
            // with no refund method selected.
            uploadFuelViewModel.selectedRefundMethod = getSerializable(selectedRefundMethodKey) as RefundMethodType?
            uploadFuelViewModel.isFuelReceiptUploaded = getBoolean(isFuelReceiptUploadedKey)
            // Receipt amount is saved only when non-null, so the -1 default means "nothing saved";
            // the odometer reading is restored only alongside it, and stays null if no reading
            // was saved.
            val tempReceiptAmount = getInt(receiptAmtKey, -1)
            if (tempReceiptAmount != -1) {
                uploadFuelViewModel.receiptAmount = tempReceiptAmount
                uploadFuelViewModel.odoReading = get(odoReadingKey) as Int?
                fuel_bill_et.value = uploadFuelViewModel.receiptAmount.toString()
                et_fuel_upload_odo.setText(uploadFuelViewModel.odoReading?.toString())
            }
        }
        // The intent is read only on first creation. After recreation the bundle is the source, so
        // texts passed at launch survive only because they are saved again.
        if (savedInstanceState == null) {
            highlightedMessage = intent.getStringExtra(highlightedMessageKey)
            claimAmountText = intent.getStringExtra(claimAmountTextKey)
            odoTopText = intent.getStringExtra(odoTopTextKey)
            odoTitle = intent.getStringExtra(odoTitleKey)
            odoSubtext = intent.getStringExtra(odoSubtextKey)
            odoImageUrl = intent.getStringExtra(odoImageUrlKey)
        } else {
            highlightedMessage = savedInstanceState.getString(highlightedMessageKey)
            claimAmountText = savedInstanceState.getString(claimAmountTextKey)
            odoTopText = savedInstanceState.getString(odoTopTextKey)
            odoTitle = savedInstanceState.getString(odoTitleKey)
            odoSubtext = savedInstanceState.getString(odoSubtextKey)
            odoImageUrl = savedInstanceState.getString(odoImageUrlKey)
        }

        setupViews()
    }

    /**
     * The refund method and the two nullable ints are written only when set, since a Bundle int
     * cannot hold null. onCreate treats a missing key as "not set".
     */
    override fun onSaveInstanceState(outState: Bundle) {
        with(outState) {
            putString(bookingIdKey, uploadFuelViewModel.bookingId)
            putString(highlightedMessageKey, highlightedMessage)
            putString(claimAmountTextKey, claimAmountText)
            putDouble(maxClaimAmountKey, uploadFuelViewModel.maxClaimAmount ?: 100000.0)
            putString(odoTopTextKey, odoTopText)
            putString(odoTitleKey, odoTitle)
            putString(odoSubtextKey, odoSubtext)
            putString(odoImageUrlKey, odoImageUrl)
            uploadFuelViewModel.selectedRefundMethod?.let {
                putSerializable(selectedRefundMethodKey, it)
            }
            putBoolean(isFuelReceiptUploadedKey, uploadFuelViewModel.isFuelReceiptUploaded)
            uploadFuelViewModel.receiptAmount?.let {
                putInt(receiptAmtKey, it)
            }
            uploadFuelViewModel.odoReading?.let {
                putInt(odoReadingKey, it)
            }
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Views are configured first, then observers are registered, then the refund fetch starts. The
     * final refresh makes the button reflect any restored amount, image and method.
     */
    private fun setupViews() {

        /**
         * Upload Fuel Receipt View init
         */
        upload_fuel_view.initialize()

        /**
         * Edittext Setup
         */
        fuel_bill_et.apply {
            setLabel("Bill Amount")
            setMaxCharacters(4)
            setInputType(InputType.TYPE_CLASS_NUMBER)
        }
        upi_id_et.apply {
            setLabel("UPI Id")
            setState(EditboxState.INIT)
            setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS)
        }

        close_button.setOnClickListener {
            finishWithResult(false)
        }

        // Whether the odometer section appears is decided once, at setup, from the remote config
        // flag fuel_upload_odo_enabled.
        ViewUtils.setVisible(cl_fuel_upload_odo, FirebaseRemoteConfig.getInstance().getBoolean("fuel_upload_odo_enabled"))
        // The banner is shown only when the message is neither null nor empty; otherwise it is
        // hidden.
        if(!TextUtils.isEmpty(highlightedMessage)){
            ViewUtils.setVisible(tv_fuel_upload_highlighted_text, true)
            tv_fuel_upload_highlighted_text.text = highlightedMessage
        }else ViewUtils.setVisible(tv_fuel_upload_highlighted_text, false)


        tv_odo_reading_top_text.text = odoTopText
        // claimAmountText starts as a neutral validation message. The amount watcher later
        // switches it between the message and failure states.
        fuel_bill_et.setState(EditboxState.VALIDATION_MESSAGE, claimAmountText)
        // Only a PAYTM selection triggers an action here, the account linking screen. Other
        // selections are handled by the refundMethodSelected observer.
        uploadFuelViewModel.selectedRefundMethodEvent.observe(this, Observer {
            when (it) {
                RefundMethodType.PAYTM -> {
                    startPaytmLinkingFlow()
                }
                else -> {

                }
            }
        })

        // A true value rebuilds the list, keeping the highlighted method, and pre-fills the UPI
        // field if the view model already has an id. A false value only shows a toast, and the
        // list stays as it was.
        uploadFuelViewModel.refundOptionsLoaded.observe(this, Observer {
            if (it) {
                refreshRefundMethodsList()
                uploadFuelViewModel.upiId?.let {
                    upi_id_et.value = it
                }
            } else {
                ToastHelper.makeText(
                    this,
                    "There was an error in fetching refund options. Please try again!"
                ).show()
            }
        })

        // The selection is stored before refresh so the recomputed button state sees it. The UPI
        // field is shown only while UPI is the chosen method.
        uploadFuelViewModel.refundMethodSelected.observe(this, Observer {
            uploadFuelViewModel.selectedRefundMethod = it
            ViewUtils.setVisibleOrGone(upi_id_et, it == RefundMethodType.UPI)
            uploadFuelViewModel.refresh()
        })

        // Every edit, including clearing the field, goes to the view model so it can recompute the
        // UPI and button states.
        upi_id_et.addTextWatcher(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                upi_id_et.setClearButtonVisibility(!TextUtils.isEmpty(s))
                uploadFuelViewModel.onUpiIdChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // The text reads SUBMIT for both SUBMIT states and VERIFY for every other state. The
        // button is activated only in the two enabled states.
        uploadFuelViewModel.submitButtonState.observe(this, Observer {
            submit_cta.text = when(it){
                UploadFuelViewModel.SubmitButtonState.SUBMIT_DISABLED,
                UploadFuelViewModel.SubmitButtonState.SUBMIT_ENABLED -> "SUBMIT"
                else -> "VERIFY"
            }
            submit_cta.isActivated = when(it){
                UploadFuelViewModel.SubmitButtonState.VERIFY_ENABLED,
                UploadFuelViewModel.SubmitButtonState.SUBMIT_ENABLED -> true
                else -> false
            }

            if(it == UploadFuelViewModel.SubmitButtonState.SUBMIT_ENABLED)
                submit_cta.setOnClickListener {
                    onVerifyClicked()
                }
            else if(it == UploadFuelViewModel.SubmitButtonState.VERIFY_ENABLED)
                submit_cta.setOnClickListener {
                    onSubmitClicked()
                }
            else submit_cta.setOnClickListener(null)
        })

        // The fetch starts after the refundOptionsLoaded observer is registered, so its outcome
        // always reaches that observer.
        uploadFuelViewModel.fetchRefundMethods()

        upload_fuel_view.setOnClickUpload {
            // Once a receipt is uploaded, taps are ignored. Otherwise the remote config flag
            // decides whether an info dialog comes before the camera.
            if (!uploadFuelViewModel.isFuelReceiptUploaded) {
                if (FirebaseRemoteConfig.getInstance().getBoolean("fuel_upload_show_info_before_camera")) {
                    FuelUploadInfoDialog
                        .newInstance {
                            dispatchTakePictureIntentWithPermissionCheck()
                        }
                        .show(supportFragmentManager, null)
                } else {
                    dispatchTakePictureIntentWithPermissionCheck()
                }
            }
        }
        // Null images are skipped. A new image triggers refresh so the button can become enabled.
        uploadFuelViewModel.receiptImage.observe(this, Observer {
            if (it != null) {
                upload_fuel_view.setFuelReceiptImage(it)
                uploadFuelViewModel.refresh()
            }
        })

        // The amount is parsed from the field's value. For example, with maxClaimAmount 500,
        // typing 450 stores 450 and keeps the neutral message, while 600 clears receiptAmount and
        // shows the failure state.
        fuel_bill_et.addTextWatcher(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                try {
                    if (!TextUtils.isEmpty(s.toString())) {
                        val amt = fuel_bill_et.value.toInt()
                        // When there is no maximum, any amount that parses as an Int is accepted.
                        if (uploadFuelViewModel.maxClaimAmount != null) {
                            if ((uploadFuelViewModel.maxClaimAmount
                                    ?: 10000.0) < amt
                            ) {
                                uploadFuelViewModel.receiptAmount = null
                                fuel_bill_et.setState(
                                    EditboxState.VALIDATION_FAILURE,
                                    claimAmountText
                                )
                            } else {
                                uploadFuelViewModel.receiptAmount = amt
                                fuel_bill_et.setState(
                                    EditboxState.VALIDATION_MESSAGE,
                                    claimAmountText
                                )
                            }
                        } else {
                            uploadFuelViewModel.receiptAmount = amt
                            fuel_bill_et.setState(EditboxState.VALIDATION_MESSAGE, claimAmountText)
                        }
                    } else {
                        uploadFuelViewModel.receiptAmount = null
                    }
                } catch (e: NumberFormatException) {
                    fuel_bill_et.setState(
                        EditboxState.VALIDATION_FAILURE,
                        FirebaseRemoteConfig
                            .getInstance()
                            .getString("fuel_upload_amount_nan_error")
                    )
                    uploadFuelViewModel.receiptAmount = null
                }
                // refresh runs on every path, empty and invalid input included, so a cleared or
                // rejected amount disables submission immediately.
                uploadFuelViewModel.refresh()
                fuel_bill_et.setClearButtonVisibility(!TextUtils.isEmpty(s))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //nothing todo
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //nothing todo
            }
        })

        // Any text that fails to parse, an empty field included, leaves odoReading null. That null
        // is how "no reading" is represented, and why onSaveInstanceState can skip it.
        et_fuel_upload_odo.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                try{
                    val reading = s.toString().toInt()
                    uploadFuelViewModel.odoReading = reading
                }catch (e: Exception){
                    uploadFuelViewModel.odoReading = null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        uploadFuelViewModel.progressVisible.observe(this, Observer {

            Log.d("Uploading", "Hit Observable: $it")
            ViewUtils.setVisibleOrGone(progresss_view, it)
        })

        // The pair holds a success flag and an optional error message. On success, the dialog's OK
        // button is the only route to finishWithResult(true).
        uploadFuelViewModel.uploadResult.observe(this, Observer {
            if (it.first) {
                AlertDialog
                    .Builder(this)
                    .setMessage(
                        FirebaseRemoteConfig.getInstance()
                            .getString("refuel_upload_success_dialog")
                    )
                    .setPositiveButton("OK") { dialog, _ ->
                        finishWithResult(true)
                        dialog.dismiss()
                    }
                    .show()
            } else {
                // With no message, only a generic toast appears. Messages that do not start with
                // "605" open a cancelable dialog.
                if (it.second == null) {
                    ToastHelper.makeText(
                        this,
                        "There was an error uploading your receipt. Please try again!"
                    ).show()
                } else {
                    // A "605" prefix marks a bill amount error; the text after it is shown on the amount field
                    if (it.second?.startsWith("605") == true) {
                        fuel_bill_et.setState(
                            EditboxState.VALIDATION_FAILURE,
                            it.second?.drop(3)
                        )
                    } else
                        ConfirmDialog.Builder()
                            .setTitle("Upload failed")
                            .setMessage(it.second ?: "")
                            .setCancelable(true)
                            .build()
                            .show(supportFragmentManager, null)
                }
            }
        })

        // The pair is the UPI field state and its message. While VALIDATING, the button is forced
        // to VERIFY_DISABLED, which clears its listener through the observer above. Any other
        // state re-runs onUpiIdChanged on the current text to recompute the button.
        uploadFuelViewModel.upiValidationState.observe(this, Observer {
            upi_id_et.setState(it.first, it.second)
            if(it.first == EditboxState.VALIDATING) uploadFuelViewModel.submitButtonState.value =
                UploadFuelViewModel.SubmitButtonState.VERIFY_DISABLED
            else uploadFuelViewModel.onUpiIdChanged(upi_id_et.value)
        })

        uploadFuelViewModel.refresh()

        im_fuel_upload_odo_info.setOnClickListener {
            // A toast is the fallback only when all three odometer texts are null. If any one is
            // set, the dialog opens with whatever values exist.
            if(odoTitle == null && odoSubtext == null && odoImageUrl == null){
                Toast.makeText(this, "Enter last digits of odometer", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            OdometerInfoDialog.newInstance(odoTitle, odoSubtext, odoImageUrl)
                .show(supportFragmentManager, null)
        }
    }

    private fun submitUpiId() {
            uploadFuelViewModel.submitUpiId(upi_id_et.value)
    }

    /**
     * The UPI method verifies the typed id. Any other method, or none selected, starts the Paytm
     * flow in the view model.
     */
    private fun verifyUpi() {
        if(uploadFuelViewModel.selectedRefundMethod == RefundMethodType.UPI)
            uploadFuelViewModel.verifyUpiId(this, upi_id_et.value)
        else uploadFuelViewModel.startPaytm(this)
    }

    /**
     * highlightIndex is -1 when nothing is selected or the selected method is not in the list. A
     * new adapter is created each time options load.
     */
    private fun refreshRefundMethodsList() {
        val highlightIndex = uploadFuelViewModel.selectedRefundMethod?.run {
            uploadFuelViewModel.refundMethods.indexOfFirst {
                it.method == uploadFuelViewModel.selectedRefundMethod
            }
        } ?: -1
        refundMethodsAdapter = RefundMethodsAdapter(uploadFuelViewModel, highlightIndex)
        refund_methods_list.setHasFixedSize(true)
        refund_methods_list.layoutManager = LinearLayoutManager(this)
        refund_methods_list.adapter = refundMethodsAdapter
    }

    /**
     * Request code 1001 must match the check in onActivityResult, or a successful link would not
     * update the list.
     */
    private fun startPaytmLinkingFlow() {
        val intent = App.get(this).getPaytmLinkScreenIntent(this)
        intent.putExtra("paytm_flag", "wallet")
        startActivityForResult(intent, 1001)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001 matches the request code used in startPaytmLinkingFlow; only a successful return
        // marks Paytm as linked. A screen recreated meanwhile shows the link once its refund
        // methods load.
        if (requestCode == 1001 && resultCode == RESULT_OK && ::refundMethodsAdapter.isInitialized) {
            val indx =
                uploadFuelViewModel
                    .refundMethods
                    .indexOfFirst { it.getMethod() == RefundMethodType.PAYTM }
            // The updated item is written back at the same index, and notifyDataSetChanged redraws
            // the list so the new link status shows.
            val paytmMethod = uploadFuelViewModel.refundMethods[indx]
            paytmMethod.setLinkStatus(true)
            uploadFuelViewModel
                .refundMethods[indx] = paytmMethod
            refundMethodsAdapter.notifyDataSetChanged()
        } else if (requestCode == uploadFuelViewModel.takePictureRequestCode && resultCode == RESULT_OK) {
            uploadFuelViewModel.handleTakePictureResult(requestCode)
        }
    }

    /**
     * The method must stay public so the generated permission helper can call it after CAMERA and
     * WRITE_EXTERNAL_STORAGE are granted. If the view model returns a null intent, nothing is
     * launched.
     */
    @NeedsPermission("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
    fun dispatchTakePictureIntent() {
        val i: Intent? = uploadFuelViewModel.createTakePictureIntent()
        i?.let { startActivityForResult(i, uploadFuelViewModel.takePictureRequestCode) }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This call is the generated dispatcher entry that runs dispatchTakePictureIntent once the
        // requested permissions are granted.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * On success the caller receives the receipt image path under "fuel_receipt_image_path". Every
     * other exit returns RESULT_CANCELED with no data.
     */
    private fun finishWithResult(status: Boolean) {
        if (status) {
            val res = Intent().apply {
                putExtra(
                    "fuel_receipt_image_path",
                    uploadFuelViewModel.receiptImagePath
                )
            }
            setResult(RESULT_OK, res)
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    /**
     * super is not called. Back goes through finishWithResult(false), so the caller receives
     * RESULT_CANCELED.
     */
    override fun onBackPressed() {
        finishWithResult(false)
    }

    /**
     * Only the message is shown. The error code, api name and data objects are not used.
     */
    override fun error(errorCode: Int, msg: String, api: String, data: JsonObject?, dataJson: JSONObject?) {
        ToastHelper.makeText(this, msg).show()
    }

    override fun connectError() {
        ToastHelper.makeText(this, "No internet connection available! Please check").show()
    }

    override fun unknownError() {
        ToastHelper.makeText(this, "There was an error. Please try again!").show()
    }

    /**
     * The same keys serve as intent extra names and as bundle keys, which is why onCreate can read
     * either source with one set of names.
     */
    companion object {
        private const val bookingIdKey = "booking_id"
        private const val highlightedMessageKey = "highlightedMessage"
        private const val claimAmountTextKey = "claimAmountText"
        private const val maxClaimAmountKey = "maxClaimAmount"
        private const val odoTopTextKey = "odoTopText"
        private const val odoTitleKey = "odoTitle"
        private const val odoSubtextKey = "odoSubtext"
        private const val odoImageUrlKey = "odoImageUrl"
        private const val selectedRefundMethodKey = "selectedRefundMethod"
        private const val isFuelReceiptUploadedKey = "isFuelReceiptUploaded"
        private const val receiptAmtKey = "receiptAmt"
        private const val odoReadingKey = "odoReading"

        private fun getBookingIdKeyName(): String = bookingIdKey

        /**
         * The intent carries only the booking id. Any other extra must be added by the caller;
         * otherwise onCreate falls back to a 10000.0 maximum and null texts.
         */
        fun getUploadFuelReceiptScreenIntent(context: Context, bookingId: String?) =
            Intent(context, UploadFuelReceiptScreen::class.java)
                .apply {
                    putExtra(getBookingIdKeyName(), bookingId)
                }
    }
}
