/*
 * Runs the OTP step of Paytm linking and holds the helper that both steps use to call Paytm.
 * sendToPaytm queues the Retrofit call, moves each outcome onto the main thread and drops it if
 * the fragment has left its activity. validateOtp sends the OTP with the state from the fragment's
 * arguments and, on success, marks linking complete in the activity-scoped shared view model.
 */
package com.weldevel.app.paytm.linking.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.R
import com.weldevel.app.interfaces.PaytmApiInterface
import com.weldevel.app.paytm.linking.PaytmSharedViewModel
import com.weldevel.app.utils.ToastHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Paytm's message in its answer, which on an error status comes in the error body. */
private fun Response<JsonObject>.paytmMessage(): String? =
    (body() ?: errorBody()?.string()?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() })
        ?.get("message")?.asString

/**
 * Sends [call] to Paytm. On the main thread, while the fragment is in its activity, [onSuccess]
 * gets Paytm's answer; otherwise Paytm's message, or the lack of a connection, is shown.
 */
internal fun Fragment.sendToPaytm(call: Call<JsonObject>, onSuccess: (FragmentActivity, JsonObject) -> Unit) {
    // Looks up activity again once on the UI thread, because the fragment may detach between
    // posting and running. A detached fragment gets nothing at all.
    fun onMainThread(action: (FragmentActivity) -> Unit) = activity?.runOnUiThread { activity?.let(action) }
    call.enqueue(object : Callback<JsonObject> {
        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            onMainThread { activity ->
                val answer = response.body()
                // Success needs a 2xx status and a body. A 400 whose error body is
                // {"message":"Invalid OTP"} shows "Invalid OTP", and an unreadable error body
                // shows the generic text.
                if (response.isSuccessful && answer != null) onSuccess(activity, answer)
                else ToastHelper.makeText(activity, response.paytmMessage() ?: activity.getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show()
            }
        }

        // Runs when no usable response came back, such as on a network error, and the user sees
        // the no-connection text.
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            onMainThread { ToastHelper.makeText(it, it.getString(R.string.no_internet_conn_try_again), Toast.LENGTH_LONG).show() }
        }
    })
}

/**
 * The OTP step of linking Paytm, for the state its argument names: Paytm checks the OTP and links
 * the wallet to the signed-in user, which ends the linking.
 */
class LinkPaytmFragment : Fragment() {
    object Factory {
        /**
         * Keeps step in the arguments, so it is still there when the fragment is recreated.
         */
        fun newInstance(step: String) = LinkPaytmFragment().apply {
            arguments = Bundle().apply { putString("step", step) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.paytm_otp_step, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val otp = view.findViewById<EditText>(R.id.paytm_otp)
        view.findViewById<View>(R.id.paytm_verify_otp).setOnClickListener {
            val code = otp.text.toString().trim()
            // Blank input is ignored, and surrounding spaces are trimmed before sending.
            if (code.isNotEmpty()) validateOtp(code)
        }
    }

    private fun validateOtp(code: String) {
        // Sends the OTP as "otp" and the step argument as "state", with the stored permanent token
        // as the first argument.
        val body = mapOf("otp" to code, "state" to requireArguments().getString("step").orEmpty())
        // Paytm's answer is not read, because a successful reply alone ends linking.
        sendToPaytm(PaytmApiInterface.retrofit.create(PaytmApiInterface::class.java).getValidateOtp(Prefs.getString("PERMANT_TOKEN", ""), body)) { activity, _ ->
            ViewModelProviders.of(activity).get(PaytmSharedViewModel::class.java).linkingCompleted()
        }
    }
}
