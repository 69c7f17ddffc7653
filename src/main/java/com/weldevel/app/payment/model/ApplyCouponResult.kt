package com.weldevel.app.payment.model

/** Reply to applying a coupon code: whether it was applied, and the server's message. */
class ApplyCouponResult(val status: Boolean, val msg: String?)
