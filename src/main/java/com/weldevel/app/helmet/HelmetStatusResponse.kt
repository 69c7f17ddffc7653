package com.weldevel.app.helmet

/** The paid helmet's status for the user: NOT_LINKED, LINKED or REFUND_INITIATED, and the deposit. */
class HelmetStatusResponse(val status: String?, val msg: String?, val amount: Int?)
