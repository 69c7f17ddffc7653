// Stand-in for QRCodeReaderView (a camera QR reader library, not served here): the view shows a plain
// panel; while the camera runs with decoding on, a code put in front of the lens is read out to the listener.
package com.dlazaro66.qrcodereaderview

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.util.AttributeSet
import android.widget.FrameLayout

class QRCodeReaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    interface OnQRCodeReadListener {
        fun onQRCodeRead(text: String?, points: Array<out PointF>?)
    }

    private var listener: OnQRCodeReadListener? = null
    private var decoding = false
    var running = false
        private set
    var torchEnabled = false
        private set

    init {
        setBackgroundColor(Color.DKGRAY)
    }

    fun setOnQRCodeReadListener(listener: OnQRCodeReadListener) { this.listener = listener }
    fun setQRDecodingEnabled(enabled: Boolean) { decoding = enabled }
    /**
     * Autofocus interval and camera choice are ignored here; the library applies them to the
     * camera.
     */
    fun setAutofocusInterval(intervalMs: Long) {}
    fun setBackCamera() {}
    fun setTorchEnabled(enabled: Boolean) { torchEnabled = enabled }
    fun startCamera() { running = true }
    fun stopCamera() { running = false }

    /** The device puts a code in front of the lens (or a test does). */
    fun showCode(text: String) {
        if (running && decoding) listener?.onQRCodeRead(text, arrayOf(PointF(0f, 0f)))
    }
}
