// The views of layout approx_estimate_layout inside a view, found by id (what the Kotlin Android Extensions plugin gave).
package kotlinx.android.synthetic.main.approx_estimate_layout.view

import android.view.View
import android.widget.TextView
import app.weldevel.com.mapview.R

/**
 * The lookup searches the receiver view and its children. The ids come from the mapview package's
 * R, and a missing id throws on read.
 */
val View.estCostLabel: TextView get() = findViewById(R.id.estCostLabel)
val View.infoIcon: View get() = findViewById(R.id.infoIcon)
val View.approxCostText: TextView get() = findViewById(R.id.approxCostText)
val View.parentLayout: View get() = findViewById(R.id.parentLayout)
