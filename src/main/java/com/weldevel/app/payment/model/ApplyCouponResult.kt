package com.weldevel.app.payment.model

/** Reply to applying a coupon code. */
class ApplyCouponResult
