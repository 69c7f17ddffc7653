/*
 * A frame holding a photo and a hint text. initialize must run first to place both children.
 * setFuelReceiptImage then decodes the file at the given path into the photo, swaps the hint and
 * keeps the path in imagePath.
 */
package com.weldevel.app.fuel_upload

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.weldevel.app.R

/** The receipt photo slot: a tap asks for a photo, and the photo taken shows in it. */
class UploadFuelReceiptView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val image = ImageView(context)
    private val hint = TextView(context)
    var imagePath: String? = null
        private set

    fun initialize() {
        // Clearing first lets initialize run again without adding the same two views a second
        // time.
        removeAllViews()
        setBackgroundResource(R.drawable.grey_button_disabled)
        hint.setText(R.string.upload_fuel_receipt_hint)
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(hint)
    }

    fun setOnClickUpload(action: () -> Unit) = setOnClickListener { action() }

    fun setFuelReceiptImage(path: String) {
        imagePath = path
        image.setImageBitmap(BitmapFactory.decodeFile(path))
        hint.setText(R.string.upload_fuel_receipt_taken)
    }
}
