/*
 * Holds app-wide error state as LiveData for screens to observe: a message, a connection flag and
 * a camera-denied flag.
 */
package com.weldevel.app.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import org.json.JSONObject

/** The last error the app has to show, app-wide. */
class ErrorViewModel : ViewModel() {
    val error = MutableLiveData<String>()
    val connectErrorLiveData = MutableLiveData<Boolean>()
    val cameraDeniedLiveData = MutableLiveData<Boolean>()

    /** A server error: its message is what is shown. */
    fun error(code: Int, msg: String, data: JsonObject?, dataJson: JSONObject?) {
        // Only the message is kept; because value is set directly, this must be called on the main
        // thread.
        error.value = msg
    }
}
