/*
 * Holds the state of a fuel receipt claim and sends it through FuelUploadApi. The screen sets the
 * booking and takes a photo through createTakePictureIntent and then handleTakePictureResult. It
 * fills in the amount and refund method and calls refresh after each change, so that
 * submitButtonState says whether a UPI id must still be checked or the claim can be sent. Server
 * calls run on the io scheduler and post their outcome to LiveData on the main thread, and an
 * accepted upload is also recorded in FuelDatabase.
 */
package com.weldevel.app.fuel_upload

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.weldevel.app.ApiConfig
import com.weldevel.app.controller.ApiControllerHolder
import com.weldevel.app.fuel.FuelDatabase
import com.weldevel.app.fuel.FuelUpload
import com.weldevel.app.fuel_upload.api.FuelUploadApi
import com.weldevel.app.fuel_upload.model.GetFuelReceiptsResponse
import com.weldevel.app.fuel_upload.model.RefundMethod
import com.weldevel.app.fuel_upload.model.RefundMethodType
import com.weldevel.app.fuel_upload.model.ValidateUpiIdRequest
import com.weldevel.app.utils.SingleLiveEvent
import com.weldevel.app.views.EditboxState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * A fuel receipt claim: the photo, the amount, and where the refund goes. A UPI id is checked by the
 * server before the claim can be sent; Paytm needs a linked account.
 */
class UploadFuelViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The VERIFY states mean the UPI id still has to pass submitUpiId; the SUBMIT states mean the
     * claim can go, or could once its parts are ready.
     */
    enum class SubmitButtonState { VERIFY_DISABLED, VERIFY_ENABLED, SUBMIT_DISABLED, SUBMIT_ENABLED }
    enum class UploadFuelState { STATE_SUCCESS, STATE_EMPTY, STATE_ERROR }

    var bookingId: String? = null
        private set
    var maxClaimAmount: Double? = null
        private set
    var selectedRefundMethod: RefundMethodType? = null
    var isFuelReceiptUploaded = false
    var receiptAmount: Int? = null
    var odoReading: Int? = null
    /**
     * The UPI id as last typed, first filled by fetchRefundMethods; refresh compares it with
     * verifiedUpiId.
     */
    var upiId: String? = null
    var receiptImagePath: String? = null
        private set
    val refundMethods = mutableListOf<RefundMethod>()
    /**
     * The camera result must come back with this request code, or handleTakePictureResult ignores
     * the photo.
     */
    val takePictureRequestCode = 2201

    val selectedRefundMethodEvent = SingleLiveEvent<RefundMethodType>()
    val refundOptionsLoaded = MutableLiveData<Boolean>()
    val refundMethodSelected = MutableLiveData<RefundMethodType>()
    val submitButtonState = MutableLiveData<SubmitButtonState>()
    val receiptImage = MutableLiveData<String>()
    val progressVisible = MutableLiveData<Boolean>()
    val uploadResult = MutableLiveData<Pair<Boolean, String?>>()
    val upiValidationState = MutableLiveData<Pair<EditboxState, String?>>()
    val fuelReceiptsLiveData = MutableLiveData<Pair<UploadFuelState, GetFuelReceiptsResponse?>>()

    /** The UPI id the server last accepted. */
    private var verifiedUpiId: String? = null

    private fun api() = FuelUploadApi.create(ApiConfig.get(getApplication()).buildUrl(), ApiControllerHolder.appToken(), false)

    fun setBookingId(bookingId: String?) {
        this.bookingId = bookingId
    }

    fun setMaxClaimAmount(amount: Double) {
        maxClaimAmount = amount
    }

    /** The receipts already uploaded for [bookingId]: none, some, or an error. */
    @SuppressLint("CheckResult")
    fun fetchFuelReceipts(bookingId: String) {
        api().getFuelReceipts(bookingId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // A null or empty list gives STATE_EMPTY with no body, so observers only see a
            // response that holds at least one receipt.
            fuelReceiptsLiveData.value =
                if (it.fuelReceiptsList.isNullOrEmpty()) Pair(UploadFuelState.STATE_EMPTY, null) else Pair(UploadFuelState.STATE_SUCCESS, it)
        }, { fuelReceiptsLiveData.value = Pair(UploadFuelState.STATE_ERROR, null) })
    }

    @SuppressLint("CheckResult")
    fun fetchRefundMethods() {
        api().getRefundMethods().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // Clearing first keeps a repeated fetch from listing methods twice; a null method list
            // leaves it empty.
            refundMethods.clear()
            refundMethods.addAll(it.methods.orEmpty())
            // Replaces any id typed so far with the server's, even when that is null.
            upiId = it.upiId
            refundOptionsLoaded.value = true
        }, { refundOptionsLoaded.value = false })
    }

    /** Works out what the button does now. */
    fun refresh() {
        // For example, with UPI chosen and "a@b" accepted by submitUpiId, a photo plus an amount
        // gives SUBMIT_ENABLED and a missing photo gives SUBMIT_DISABLED. Typing "a@c" afterwards
        // drops back to VERIFY_ENABLED. odoReading is not needed.
        val claimReady = receiptImagePath != null && receiptAmount != null
        submitButtonState.value = when (selectedRefundMethod) {
            RefundMethodType.UPI -> when {
                upiId.isNullOrBlank() -> SubmitButtonState.VERIFY_DISABLED
                upiId != verifiedUpiId -> SubmitButtonState.VERIFY_ENABLED
                claimReady -> SubmitButtonState.SUBMIT_ENABLED
                else -> SubmitButtonState.SUBMIT_DISABLED
            }
            // PAYTM needs an entry of that type whose link flag is set, as refundMethods last held
            // it.
            RefundMethodType.PAYTM ->
                if (claimReady && refundMethods.any { it.method == RefundMethodType.PAYTM && it.getLinkStatus() }) SubmitButtonState.SUBMIT_ENABLED
                else SubmitButtonState.SUBMIT_DISABLED
            null -> SubmitButtonState.SUBMIT_DISABLED
        }
    }

    /**
     * Each edit drops the button back to VERIFY_ENABLED unless the new text equals the id last
     * accepted.
     */
    fun onUpiIdChanged(upi: String) {
        upiId = upi
        refresh()
    }

    /** Has the server check [upi]. */
    @SuppressLint("CheckResult")
    fun submitUpiId(upi: String) {
        // The button moves on to a SUBMIT state only at the next refresh after the id is accepted.
        upiValidationState.value = Pair(EditboxState.VALIDATING, null)
        api().validateUpiId(ValidateUpiIdRequest(upi)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            if (it.status) {
                // Stores the id that was sent, not upiId, so text edited while the check ran still
                // counts as unchecked.
                verifiedUpiId = upi
                upiValidationState.value = Pair(EditboxState.VALIDATION_MESSAGE, it.name)
            } else upiValidationState.value = Pair(EditboxState.VALIDATION_FAILURE, it.msg)
        }, { upiValidationState.value = Pair(EditboxState.VALIDATION_FAILURE, null) })
    }

    /** Sends the claim, refunded to the checked UPI id. */
    fun verifyUpiId(activity: Activity, upi: String) = upload(RefundMethodType.UPI, upi)

    /** Sends the claim, refunded to the linked Paytm wallet. */
    fun startPaytm(activity: Activity) = upload(RefundMethodType.PAYTM, null)

    @SuppressLint("CheckResult")
    private fun upload(method: RefundMethodType, upi: String?) {
        // Without a booking, a photo or an amount the claim is not sent and nothing is posted.
        val booking = bookingId ?: return
        val path = receiptImagePath ?: return
        val amount = receiptAmount ?: return
        val file = File(path)
        val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("image/jpeg".toMediaType()))
        progressVisible.value = true
        // odoReading may be null, upi is null for PAYTM, and the method is sent by its enum name,
        // such as "UPI".
        api().uploadFuelReceipt(booking, file.name, "fuel_receipts", amount, odoReading, upi, method.name, part)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                progressVisible.value = false
                if (it.status) {
                    isFuelReceiptUploaded = true
                    // Recorded with the server's upload id, or with the file name when none came
                    // back, and with statusInt 0.
                    FuelDatabase.getInstance(getApplication()).fuelDao()
                        .insert(FuelUpload(it.uploadId ?: file.name, booking, it.imageUrl, 0))
                    uploadResult.value = Pair(true, null)
                } else uploadResult.value = Pair(false, it.msg)
            }, {
                progressVisible.value = false
                uploadResult.value = Pair(false, null)
            })
    }

    /** The camera, asked to write the photo to a file of the app's. */
    fun createTakePictureIntent(): Intent? {
        val app = getApplication<Application>()
        // A new timestamped name in the cache directory, so each photo gets its own file.
        val file = File(app.cacheDir, "fuel_receipt_${System.currentTimeMillis()}.jpg")
        // Clearing the old path means refresh sees no photo until the camera's result is handled.
        receiptImagePath = null
        pendingImage = file
        // The authority is the package name, so a FileProvider must be declared with that
        // authority or getUriForFile throws.
        val uri = FileProvider.getUriForFile(app, app.packageName, file)
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }

    private var pendingImage: File? = null

    /** The camera wrote the photo. */
    fun handleTakePictureResult(requestCode: Int) {
        // Nothing happens unless createTakePictureIntent ran first on this ViewModel.
        val file = pendingImage ?: return
        // When the camera wrote no file, receiptImagePath stays null.
        if (requestCode != takePictureRequestCode || !file.exists()) return
        receiptImagePath = file.absolutePath
        receiptImage.value = file.absolutePath
    }
}
