package com.weldevel.app.fuel_upload.model

/** The fuel receipts of a booking. */
class GetFuelReceiptsResponse

/** A UPI id to check. */
class ValidateUpiIdRequest

/** Whether a UPI id is valid. */
class UpiIdValidationResponse

/** The refund methods offered. */
class RefundMethodResponse

/** The reply to a receipt upload. */
class UploadFuelReceiptResult
