// The views of layout activity_upload_fuel_receipt_screen, found by id (what the Kotlin Android Extensions plugin gave).
package kotlinx.android.synthetic.main.activity_upload_fuel_receipt_screen

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldevel.app.R
import com.weldevel.app.fuel_upload.UploadFuelReceiptView
import com.weldevel.app.views.Editbox

/**
 * Every read repeats the findViewById, so keep the view in a local variable where it is used
 * often. This one and upi_id_et are the app's Editbox view, while et_fuel_upload_odo is a plain
 * EditText.
 */
val Activity.fuel_bill_et: Editbox get() = findViewById(R.id.fuel_bill_et)
val Activity.upi_id_et: Editbox get() = findViewById(R.id.upi_id_et)
val Activity.et_fuel_upload_odo: EditText get() = findViewById(R.id.et_fuel_upload_odo)
/**
 * The layout's view must be an UploadFuelReceiptView, or the read throws ClassCastException.
 */
val Activity.upload_fuel_view: UploadFuelReceiptView get() = findViewById(R.id.upload_fuel_view)
val Activity.close_button: View get() = findViewById(R.id.close_button)
val Activity.cl_fuel_upload_odo: View get() = findViewById(R.id.cl_fuel_upload_odo)
val Activity.tv_fuel_upload_highlighted_text: TextView get() = findViewById(R.id.tv_fuel_upload_highlighted_text)
val Activity.tv_odo_reading_top_text: TextView get() = findViewById(R.id.tv_odo_reading_top_text)
val Activity.submit_cta: TextView get() = findViewById(R.id.submit_cta)
val Activity.refund_methods_list: RecyclerView get() = findViewById(R.id.refund_methods_list)
/**
 * Like the others, a read throws when the current layout lacks the id, because the type is
 * non-null.
 */
val Activity.progresss_view: View get() = findViewById(R.id.progresss_view)
val Activity.im_fuel_upload_odo_info: ImageView get() = findViewById(R.id.im_fuel_upload_odo_info)
