package com.weldevel.app.fuel_upload

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.weldevel.app.api.model.TripData

/** The fuel receipt upload for a trip, as a fragment. */
class FuelUploadFragment : Fragment() {
    companion object {
        fun newInstance(context: Context, tripData: TripData) = FuelUploadFragment().apply {
            arguments = Bundle().apply { putInt("bookingId", tripData.bookingId) }
        }
    }
}
