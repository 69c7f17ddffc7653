/*
 * Shows a trip's time, distance and amount in a bottom sheet. newInstance puts the trip into the
 * fragment's arguments, and onCreateView reads it back from there, so a sheet rebuilt by the
 * system shows the same trip.
 */
package com.weldevel.feedback_new.fare

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.weldevel.app.R
import com.weldevel.app.root.TripRepo

/** The fare breakup of a trip: time, distance and amount. */
class FareDetailFragment : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fare_detail_fragment, container, false)
        // Needs an instance built by newInstance: with no arguments requireArguments throws, and
        // with no trip under this key the !! throws.
        val trip = requireArguments().getParcelable<TripRepo.TripData>(TRIP)!!
        view.findViewById<TextView>(R.id.fare_time).text = trip.tripTime
        view.findViewById<TextView>(R.id.fare_distance).text = trip.tripDistance
        view.findViewById<TextView>(R.id.fare_amount).text = trip.tripAmount
        return view
    }

    companion object {
        private const val TRIP = "tripData"

        fun newInstance(tripData: TripRepo.TripData, cancelable: Boolean) = FareDetailFragment().apply {
            arguments = Bundle().apply { putParcelable(TRIP, tripData) }
            // With false, back presses and taps outside the sheet don't dismiss it.
            isCancelable = cancelable
        }
    }
}
