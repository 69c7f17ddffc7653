/*
 * Runs a full-screen QR scanner that returns a bike code to the calling screen, with a manual
 * number entry panel as the fallback. Camera permission is checked in onCreate, and granting it
 * recreates the activity so the reader is set up on the next pass. onQRCodeRead and the entry
 * field both finish with RESULT_OK and a "code" extra, while the close button finishes with
 * RESULT_CANCELED. showBikeNumber switches between scanning and typing by swapping the overlay,
 * the system UI flags, the labels and whether the camera runs.
 */
package com.weldevel.app.cycleBooker.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import app.weldevel.com.mapview.R

import com.dlazaro66.qrcodereaderview.QRCodeReaderView

import io.fabric.sdk.android.services.common.CommonUtils

import kotlinx.android.synthetic.main.cycle_booker_activity.*

class CycleBookerActivity : AppCompatActivity(), QRCodeReaderView.OnQRCodeReadListener {

    // Holds the torch state that changeFlashEnabled pushes to the camera view. onPause and
    // onResume both reset it to false.
    var isTorchOn: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cycle_booker_activity)
        setFullScreenUiOptions()
        setUpOverlay()

        // When permission is missing, the reader is not wired up here, because a grant leads to
        // recreate(), which runs onCreate again.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            showPermissionRequestDialog()
        } else {
            setUpQRReader()
        }

        setUpButtons()
    }


    private fun setUpButtons() {
        enterBikeNumberFab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The panel's current visibility decides the direction, so one fab toggles between
                // scanning and typing.
                if (bikeNumberLinearLayout.visibility == View.VISIBLE) {
                    showBikeNumber(false)
                } else {
                    showBikeNumber(true)
                }
            }
        })
        toggleFlashFab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                isTorchOn = !isTorchOn
                changeFlashEnabled()
            }
        })
        cycleBookerCloseButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Closing without a code tells the caller the booking was cancelled rather than
                // returning an empty code.
                setResult(RESULT_CANCELED)
                finish()
            }
        })
    }

    private fun showBikeNumber(shouldShow: Boolean) {

        if (shouldShow) {
            bikeNumberLinearLayout.visibility = View.VISIBLE
            bikeNumberEditText.requestFocus()

            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(bikeNumberEditText, 0)

            // Either a hardware Enter key or the IME Done action submits the typed text as the
            // code. For example, typing 42 and pressing Done finishes with code "42".
            bikeNumberEditText.setOnEditorActionListener { v, actionId, event ->
                if ((event != null && (event.keyCode == KeyEvent.KEYCODE_ENTER))
                    || (actionId == EditorInfo.IME_ACTION_DONE)) {

                    setResult(Activity.RESULT_OK, Intent().putExtra("code", v.text.toString()))
                    finish()
                }
                // Returning false leaves the event unconsumed, so default editor handling still
                // runs.
                false
            }

            // The squeezing flags drop the two LAYOUT_ flags, so the layout no longer extends
            // under the system bars while the keyboard is up.
            setSqueezingUiOptions()
            resetOverlay()
            bikeNumberLable.text = "Scan QR Code"
            enterBikeNumberFab.setImageResource(R.drawable.ic_qr_scan_image)
            helpTextView.visibility = View.GONE
            // The camera is stopped while typing, and the opposite branch restarts it.
            cameraPreviewView?.stopCamera()
        } else  {
            bikeNumberLinearLayout.visibility = View.GONE
            CommonUtils.hideKeyboard(this, bikeNumberEditText)
            setFullScreenUiOptions()
            setUpOverlay()
            bikeNumberLable.text = "Bike No."
            enterBikeNumberFab.setImageResource(R.drawable.ic_bike_number)
            helpTextView.visibility = View.VISIBLE
            cameraPreviewView?.startCamera()
        }
    }

    private fun showPermissionRequestDialog() {

        // The explanation dialog appears only when the platform reports that a rationale should be
        // shown. Otherwise the system prompt is requested directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
            AlertDialog.Builder(this)
                .setMessage("We need permission to access your camera to scan QR codes")
                .setPositiveButton(
                    "Okay",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            requestCameraPermission()
                        }

                    }
                )
                .show()

        } else {
            requestCameraPermission()
        }

    }

    private fun requestCameraPermission() {
        // 200 is the request code that onRequestPermissionsResult matches to recognise this
        // request.
        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA), 200)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            200 -> {
                // An empty result array, as on a cancelled request, counts as denied.
                val permissionGranted = !grantResults.isEmpty() && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED
                if (permissionGranted) {
                    // Recreating reruns onCreate, which now finds the permission and calls
                    // setUpQRReader.
                    recreate()
                } else {
                    Toast.makeText(this, "Failed to scan QR code", Toast.LENGTH_LONG).show()
                    // A denial falls back to manual entry by running the fab's toggle, just as a
                    // tap would.
                    enterBikeNumberFab.performClick()
                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    private fun setUpQRReader() {
        cameraPreviewView?.setOnQRCodeReadListener(this)
        cameraPreviewView?.setQRDecodingEnabled(true)
        // Autofocus is retriggered every 1000 ms while scanning.
        cameraPreviewView?.setAutofocusInterval(1000)
        cameraPreviewView?.setBackCamera()
    }

    override fun onQRCodeRead(text: String?, points: Array<out PointF>?) {
        text?.let {
            try {
                Log.e("Read", it)
                val qrUri = Uri.parse(it)
                qrUri?.authority?.let { currentUrl ->
                    if (qrUri != null && qrUri.path != null) {
                        Log.e("Path", currentUrl + qrUri?.path)
                        if ((currentUrl + qrUri?.path).equals("qr.cyclehire.example/cyj")) {
                            val cycleId = qrUri.getQueryParameter("id")
                            Log.e("cycle id", cycleId)
                            setResult(Activity.RESULT_OK, Intent().putExtra("code", cycleId))
                            finish()
                        }
                    }
                }
            } catch (t: Throwable) {
                // A failed parse or lookup is only printed, and scanning continues.
                t.printStackTrace()
            }
        }

    }

    fun changeFlashEnabled() {
        cameraPreviewView?.setTorchEnabled(isTorchOn)
    }

    private fun getOverlay(): Bitmap {
        val point = getScreenSize()
        // The bitmap matches the full display size, so the overlay covers the whole screen.
        val overlay = Bitmap.createBitmap(point.x, point.y, Bitmap.Config.ARGB_8888)
        // The colour string puts alpha first, so the fill is a translucent black tint.
        Canvas(overlay).drawColor(Color.parseColor("#77000000"))
        return overlay
    }

    private fun setUpOverlay() {
        val overlay = getOverlay()
        // The scanning overlay has a clear window, and resetOverlay swaps in the plain tint while
        // the entry panel is shown.
        qrScannerOverlay.background = BitmapDrawable(resources, punchASquareInABitmap(overlay))
    }

    private fun resetOverlay() {
        qrScannerOverlay.background = BitmapDrawable(resources, getOverlay())
    }

    // Copies the tinted bitmap and then clears a centred square to full transparency. The square's
    // side is half the screen width.
    private fun punchASquareInABitmap(foreground: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(foreground.getWidth(), foreground.getHeight(), Bitmap.Config.ARGB_8888)

        val canvas = Canvas(output)

        val paint = Paint()

        canvas.drawBitmap(foreground, 0f, 0f, paint)

        paint.setAntiAlias(true)
        // CLEAR mode erases the pixels it draws over instead of painting them, which is what opens
        // the window.
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))

        // The value named radius is used as the square's full side, since each edge sits radius/2
        // from the centre. On a 1080x1920 screen the hole spans x 270..810 and y 690..1230.
        val radius: Float = (getScreenSize().x * 0.5f)
        val centerX: Float = (getScreenSize().x * 0.5f)
        val centerY: Float = (getScreenSize().y * 0.5f)

        canvas.drawRect(
            centerX - radius / 2f,
            centerY - radius / 2f,
            centerX + radius / 2f,
            centerY + radius / 2f,
            paint
        )

        return output
    }

    // getSize returns the display size as reported by the default display, and the overlay methods
    // call it for both bitmap and hole sizing.
    private fun getScreenSize(): Point {
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.getDefaultDisplay()
        val size = Point()

        display.getSize(size)

        return size
    }

    // Hides both system bars and lays content out beneath them. On KitKat and later the sticky
    // immersive flag keeps the bars hidden after a swipe reveals them.
    private fun setFullScreenUiOptions() {
        val uiOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // In some older platforms, this constant is not supported.
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
        }
        val decorView = window.decorView
        decorView.systemUiVisibility = uiOptions
    }

    private fun setSqueezingUiOptions() {
        val uiOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // In some older platforms, this constant is not supported.
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
        }
        val decorView = window.decorView
        decorView.systemUiVisibility = uiOptions
    }

    override fun onPause() {
        super.onPause()
        // The torch is marked off when paused, so on return the flag and the camera agree before
        // onResume applies it.
        isTorchOn = false
        cameraPreviewView?.stopCamera()
    }

    override fun onResume() {
        super.onResume()
        // The torch is forced off and applied before the camera restarts, so it never comes back
        // lit.
        isTorchOn = false
        changeFlashEnabled()
        cameraPreviewView?.startCamera()
    }

    override fun onBackPressed() {
        // Back first closes the entry panel and returns to scanning. Only when the panel is hidden
        // does it leave the activity.
        if(bikeNumberLinearLayout.visibility == View.VISIBLE) {
            showBikeNumber(false)
        } else {
            super.onBackPressed()
        }
    }

    companion object
}
