/*
 * Shows one button that opens UploadFuelReceiptScreen for the trip's booking. newInstance stores
 * TripData.bookingId as an Int argument, and the click reads it back and passes it on as text. The
 * fragment therefore needs the arguments that newInstance sets, or requireArguments throws.
 */
package com.weldevel.app.fuel_upload

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.weldevel.app.R
import com.weldevel.app.api.model.TripData

/** The fuel receipt claim of a trip, offered inside another screen: it opens the upload screen. */
class FuelUploadFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        Button(requireContext()).apply {
            setText(R.string.upload_fuel_receipt_hint)
            setOnClickListener {
                // Booking 42, for example, reaches the upload screen as "42".
                startActivity(UploadFuelReceiptScreen.getUploadFuelReceiptScreenIntent(requireContext(), requireArguments().getInt("bookingId").toString()))
            }
        }

    companion object {
        fun newInstance(context: Context, tripData: TripData) = FuelUploadFragment().apply {
            arguments = Bundle().apply { putInt("bookingId", tripData.bookingId) }
        }
    }
}
