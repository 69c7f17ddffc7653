package com.weldevel.app.api

import com.google.gson.JsonObject
import org.json.JSONObject

/** Handles what a failed service call reports; every member has a default, so `object : ErrorHandler {}` works. */
interface ErrorHandler {
    /** The server answered with an error: its HTTP code, its message, the API path, and the reply body. */
    fun error(errorCode: Int, msg: String, api: String, data: JsonObject?, dataJson: JSONObject?) {}

    /** The server could not be reached. */
    fun connectError() {}

    /** The call failed in a way neither of the above tells. */
    fun unknownError() {}
}
