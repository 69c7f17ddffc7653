package com.weldevel.app.paytm.linking.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment

/** One step of linking Paytm, named by its argument. */
class LinkPaytmFragment : Fragment() {
    object Factory {
        fun newInstance(step: String) = LinkPaytmFragment().apply {
            arguments = Bundle().apply { putString("step", step) }
        }
    }
}
