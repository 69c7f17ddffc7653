package com.weldevel.app.payments

/** Whether the user's account with a payment method is linked. */
enum class LinkStatus { LINKED, NOT_LINKED }
