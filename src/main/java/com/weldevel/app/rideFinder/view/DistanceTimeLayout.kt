/*
 * A compound view that inflates one of two layouts and, in the new layout, shows an estimated
 * amount and reports trip details when tapped. The constructor must read the styled attributes
 * before inflating, because newMode picks the layout resource. After inflation, setInfo hides the
 * cost label and icon when only the price should show. In newMode it also sets the amount text and
 * installs a click handler that emits a TripData through the observable.
 */
package com.weldevel.app.rideFinder.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.weldevel.com.mapview.R
import com.weldevel.app.api.model.BikeType
import com.weldevel.app.extensions.ViewUtils
import com.weldevel.app.jsonViewGenerator.data.RowData
import com.weldevel.app.root.TripRepo.TripData
import com.weldevel.app.utils.SingleLiveEvent
import com.weldevel.app.views.BaseConstraintLayout
import kotlinx.android.synthetic.main.approx_estimate_layout.view.*

class DistanceTimeLayout : BaseConstraintLayout {

    // Fires once per tap on the parent layout, carrying the values from the most recent setInfo
    // call.
    val onDistanceTimeLayoutClickedObservable = SingleLiveEvent<TripData>()
    var expandedCharges = true
    // Assigning this after construction does not re-inflate, so the layout already chosen stays in
    // place.
    var newMode: Boolean = false
    var miniMode: Boolean = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.DistanceTimeLayout, 0, 0)
        newMode = a.getBoolean(R.styleable.DistanceTimeLayout_newMode, false)
        miniMode = a.getBoolean(R.styleable.DistanceTimeLayout_miniMode, false)
        // The TypedArray is returned to the pool once both booleans are read, and must not be
        // touched afterwards.
        a.recycle()
        inflateLayout()
    }

    private fun inflateLayout() {
        // attachToRoot is true, so the inflated views become direct children of this layout.
        LayoutInflater.from(context).inflate(
            if (newMode) R.layout.approx_estimate_layout else R.layout.distance_time_layout,
            this,
            true
        )
    }

    fun setInfo(
        distance: String, time: String,
        amount: String, walletLimit: List<RowData>,
        tripBikeType: BikeType?, showOnlyPrice: Boolean
    ) {
        if (showOnlyPrice) {
            estCostLabel.visibility = View.GONE
            infoIcon.visibility = View.GONE
        }
        if (newMode) {
            approxCostText.text = amount
            // Each call replaces the previous listener, because the lambda captures this call's
            // arguments.
            ViewUtils.setOnClick(parentLayout) { onDistanceTimeLayoutClickedObservable.value = TripData(time, distance, amount, walletLimit, null, null, null, tripBikeType) }
        }
    }
}
