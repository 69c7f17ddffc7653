package com.weldevel.app.payments

/** The ways the user can pay. */
enum class PaymentMethod { PAYTM, BOUNCE_CASH, BOUNCE_REWARD, BOUNCE_POSTPAID, LAZYPAY, SIMPL, CARD }
