package com.weldevel.app.api

/** Handles what a failed service call reports; every member has a default, so `object : ErrorHandler {}` works. */
interface ErrorHandler {
    /** A reply other than 2xx: its code and body. */
    fun onError(code: Int, body: String?) {}
}
