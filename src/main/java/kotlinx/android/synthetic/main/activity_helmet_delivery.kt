// The views of layout activity_helmet_delivery, found by id (what the Kotlin Android Extensions plugin gave).
package kotlinx.android.synthetic.main.activity_helmet_delivery

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.weldevel.app.R

/**
 * Every property repeats its lookup across the activity's window on each read. It works only after
 * setContentView with a layout that holds the id, and otherwise throws rather than returning null.
 */
val Activity.pincode_edit_text: EditText get() = findViewById(R.id.pincode_edit_text)
val Activity.et_address: EditText get() = findViewById(R.id.et_address)
val Activity.address_hint: TextView get() = findViewById(R.id.address_hint)
val Activity.helmet_progress: ProgressBar get() = findViewById(R.id.helmet_progress)
val Activity.bottom_layout: View get() = findViewById(R.id.bottom_layout)
val Activity.close_btn: ImageView get() = findViewById(R.id.close_btn)
/**
 * The view is read as a Button, so the view in the layout must be a Button or a subclass of it, or
 * the read throws ClassCastException.
 */
val Activity.btn_deposit: Button get() = findViewById(R.id.btn_deposit)
val Activity.helmet_image: ImageView get() = findViewById(R.id.helmet_image)
val Activity.line_view: View get() = findViewById(R.id.line_view)
val Activity.address_container: View get() = findViewById(R.id.address_container)
val Activity.pincode_layout: View get() = findViewById(R.id.pincode_layout)
val Activity.title_text: TextView get() = findViewById(R.id.title_text)
val Activity.title_2_text: TextView get() = findViewById(R.id.title_2_text)
val Activity.helmetOffersText: TextView get() = findViewById(R.id.helmetOffersText)
val Activity.subtitle: TextView get() = findViewById(R.id.subtitle)
val Activity.address_text: TextView get() = findViewById(R.id.address_text)
/**
 * These are plain lookups with no state. Calling one in a loop repeats the tree search each time,
 * so keep the view in a local variable instead.
 */
val Activity.refundDesc: TextView get() = findViewById(R.id.refundDesc)
