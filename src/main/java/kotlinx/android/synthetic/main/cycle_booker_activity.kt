// The views of layout cycle_booker_activity, found by id (what the Kotlin Android Extensions plugin gave).
package kotlinx.android.synthetic.main.cycle_booker_activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.weldevel.com.mapview.R
import com.dlazaro66.qrcodereaderview.QRCodeReaderView

/**
 * The only nullable property here: it gives null when the layout has no such view, so callers must
 * check for null.
 */
val Activity.cameraPreviewView: QRCodeReaderView? get() = findViewById(R.id.cameraPreviewView)
/**
 * The rest are non-null and throw when their id is missing. All ids come from the mapview
 * package's R, not com.weldevel.app.R.
 */
val Activity.qrScannerOverlay: View get() = findViewById(R.id.qrScannerOverlay)
val Activity.cycleBookerCloseButton: View get() = findViewById(R.id.cycleBookerCloseButton)
val Activity.helpTextView: TextView get() = findViewById(R.id.helpTextView)
val Activity.bikeNumberLinearLayout: View get() = findViewById(R.id.bikeNumberLinearLayout)
val Activity.bikeNumberEditText: EditText get() = findViewById(R.id.bikeNumberEditText)
val Activity.enterBikeNumberFab: ImageView get() = findViewById(R.id.enterBikeNumberFab)
val Activity.bikeNumberLable: TextView get() = findViewById(R.id.bikeNumberLable)
val Activity.toggleFlashFab: ImageView get() = findViewById(R.id.toggleFlashFab)
