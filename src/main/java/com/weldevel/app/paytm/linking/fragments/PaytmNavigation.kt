/*
 * Runs the phone step of Paytm linking. The typed number goes to Paytm through sendToPaytm, and
 * the state in a successful answer is posted to the activity-scoped shared view model as the next
 * step.
 */
package com.weldevel.app.paytm.linking.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.weldevel.app.R
import com.weldevel.app.interfaces.PaytmApiInterface
import com.weldevel.app.paytm.linking.PaytmSharedViewModel

/**
 * The first step of linking Paytm: Paytm sends an OTP to the number given, then the OTP step opens
 * with Paytm's state for it. The flag says why the user came.
 */
class PaytmNavigation : Fragment() {
    companion object {
        /**
         * Keeps the flag in the arguments so it survives recreation.
         */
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
            // Blank numbers are ignored, and spaces are trimmed.
            if (number.isNotEmpty()) requestOtp(number)
        }
    }

    private fun requestOtp(number: String) {
        // If the answer has no state, the call still counts as a success, but nothing moves on and
        // no message is shown.
        sendToPaytm(PaytmApiInterface.retrofit.create(PaytmApiInterface::class.java).getpaytmotp(mapOf("phone" to number))) { activity, answer ->
            answer.get("state")?.asString?.let { ViewModelProviders.of(activity).get(PaytmSharedViewModel::class.java).navigateTo(it) }
        }
    }
}
