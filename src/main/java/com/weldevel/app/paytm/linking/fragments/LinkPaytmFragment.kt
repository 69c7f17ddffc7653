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
internal fun Response<JsonObject>.paytmMessage(): String? =
    (body() ?: errorBody()?.string()?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() })
        ?.get("message")?.asString

/** Runs [action] on the main thread with the fragment's activity, unless the fragment has left it. */
internal fun Fragment.onMainThread(action: (FragmentActivity) -> Unit) {
    activity?.runOnUiThread { activity?.let(action) }
}

/**
 * The OTP step of linking Paytm, for the state its argument names: Paytm checks the OTP and links
 * the wallet to the signed-in user, which ends the linking.
 */
class LinkPaytmFragment : Fragment() {
    object Factory {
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
            if (code.isNotEmpty()) validateOtp(code)
        }
    }

    private fun validateOtp(code: String) {
        val body = mapOf("otp" to code, "state" to requireArguments().getString("step").orEmpty())
        PaytmApiInterface.retrofit.create(PaytmApiInterface::class.java).getValidateOtp(Prefs.getString("PERMANT_TOKEN", ""), body)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) = onMainThread { activity ->
                    if (response.isSuccessful) {
                        ViewModelProviders.of(activity).get(PaytmSharedViewModel::class.java).linkingCompleted()
                    } else {
                        ToastHelper.makeText(activity, response.paytmMessage() ?: getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show()
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) = onMainThread { activity ->
                    ToastHelper.makeText(activity, getString(R.string.no_internet_conn_try_again), Toast.LENGTH_LONG).show()
                }
            })
    }
}
