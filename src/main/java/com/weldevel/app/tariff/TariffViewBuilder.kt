/*
 * Builds a vertical container with one horizontal row per charge, its name on the left and its
 * value on the right.
 */
package com.weldevel.app.tariff

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.weldevel.app.models.MyTrip_ApproCharges

/** The tariff of a trip as rows of what is charged and how much. */
object TariffViewBuilder {
    @JvmStatic
    fun buildView(context: Context, items: List<MyTrip_ApproCharges>): View {
        // generateViewId gives each container built here its own id.
        val rows = LinearLayout(context).apply { id = View.generateViewId(); orientation = LinearLayout.VERTICAL }
        items.forEach { item ->
            val row = LinearLayout(context)
            // Width 0 with weight 1 makes the name take all the space the value leaves, pushing
            // the value to the row's end; an empty list gives an empty container.
            row.addView(TextView(context).apply { text = item.approxName }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(TextView(context).apply { text = item.approxValue })
            rows.addView(row)
        }
        return rows
    }
}
