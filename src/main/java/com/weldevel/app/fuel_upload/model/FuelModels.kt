package com.weldevel.app.fuel_upload.model

import com.google.gson.annotations.SerializedName

/** Where a fuel refund is paid. */
enum class RefundMethodType { UPI, PAYTM }

/** The fuel receipts of a booking, and whether another may be uploaded. */
class GetFuelReceiptsResponse(@SerializedName("receipts") val fuelReceiptsList: List<FuelReceipt>, @SerializedName("can_reupload") val canReUpload: Boolean)

/** A fuel receipt uploaded for a booking. */
class FuelReceipt(@SerializedName("image_url") val imageUrl: String?, @SerializedName("claim_amount") val claimAmount: Int?, val status: String?)

/** A UPI id to check. */
class ValidateUpiIdRequest(@SerializedName("upi_id") val upiId: String)

/** Whether a UPI id is valid, and whose it is. */
class UpiIdValidationResponse(val status: Boolean, val msg: String?, val name: String?)

/** The refund methods offered, and the UPI id the user gave before. */
class RefundMethodResponse(val methods: List<RefundMethod>?, @SerializedName("upi_id") val upiId: String?)

/** The reply to a receipt upload. */
class UploadFuelReceiptResult(val status: Boolean, val msg: String?, @SerializedName("upload_id") val uploadId: String?, @SerializedName("image_url") val imageUrl: String?)
