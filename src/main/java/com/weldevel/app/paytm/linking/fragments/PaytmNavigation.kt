package com.weldevel.app.paytm.linking.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment

/** The first step of linking Paytm; the flag says why the user came. */
class PaytmNavigation : Fragment() {
    companion object {
        fun newInstance(paytmFlag: String?) = PaytmNavigation().apply {
            arguments = Bundle().apply { putString("paytm_flag", paytmFlag) }
        }
    }
}
