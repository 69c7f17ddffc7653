package com.weldevel.app.payments.model

/** A Razorpay payment to capture. */
class CapturePaymentRequest

/** A plain reply of the payments API. */
class Response

/** A Razorpay order to pay. */
class RazorpayOrderIdResponse
