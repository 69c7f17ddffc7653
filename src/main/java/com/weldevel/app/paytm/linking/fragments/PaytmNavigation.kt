package com.weldevel.app.paytm.linking.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.gson.JsonObject
import com.weldevel.app.R
import com.weldevel.app.interfaces.PaytmApiInterface
import com.weldevel.app.paytm.linking.PaytmSharedViewModel
import com.weldevel.app.utils.ToastHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The first step of linking Paytm: Paytm sends an OTP to the number given, then the OTP step opens
 * with Paytm's state for it. The flag says why the user came.
 */
class PaytmNavigation : Fragment() {
    companion object {
        fun newInstance(paytmFlag: String?) = PaytmNavigation().apply {
            arguments = Bundle().apply { putString("paytm_flag", paytmFlag) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.paytm_phone_step, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val phone = view.findViewById<EditText>(R.id.paytm_phone)
        view.findViewById<View>(R.id.paytm_send_otp).setOnClickListener {
            val number = phone.text.toString().trim()
            if (number.isNotEmpty()) requestOtp(number)
        }
    }

    private fun requestOtp(number: String) {
        PaytmApiInterface.retrofit.create(PaytmApiInterface::class.java).getpaytmotp(mapOf("phone" to number))
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) = onMainThread { activity ->
                    val state = response.body()?.get("state")?.asString
                    if (response.isSuccessful && state != null) {
                        ViewModelProviders.of(activity).get(PaytmSharedViewModel::class.java).navigateTo(state)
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
