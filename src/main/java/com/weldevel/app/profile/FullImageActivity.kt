/*
 * Shows one document image full-screen in a zoomable view, loading it with Picasso from the
 * "imageUrl" extra and showing a progress bar while it loads. If the "edit_documents" extra is
 * true, a change button appears. Tapping it logs an analytics event and returns RESULT_OK with the
 * document type's name, so the caller knows which document to replace. The back arrow goes through
 * onBackPressed and returns no data.
 */
package com.weldevel.app.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.jsibbold.zoomage.ZoomageView
import com.weldevel.app.R
import com.weldevel.app.extras.AppController
import com.weldevel.app.profile.api.DocumentType
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class FullImageActivity : AppCompatActivity() {

    lateinit var documentType: DocumentType
    private var editable: Boolean = false

    /**
     * Request code 1400, readable only through getEditImageCode.
     */
    companion object {
        private var editImageCode = 1400
        fun getEditImageCode() = editImageCode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_image)
        val imageUrl: String? = intent.getStringExtra("imageUrl")
        editable = intent.getBooleanExtra("edit_documents",false)
        val typeName = intent.getStringExtra("documentType")
        // The extra must hold the exact name of a DocumentType constant; a missing or unknown name
        // makes valueOf throw and onCreate fail.
        documentType = DocumentType.valueOf(typeName)
        // With no URL nothing is loaded and the progress bar keeps its layout visibility.
        if (imageUrl != null) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            Picasso.with(this).load(imageUrl).into(findViewById<ZoomageView>(R.id.zoomImage),
                object : Callback {
                    // A failed load hides the spinner and closes the screen without setting a
                    // result.
                    override fun onError() {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        finish()
                    }

                    override fun onSuccess() {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    }
                })
        }
        findViewById<AppCompatImageView>(R.id.back_cta).setOnClickListener {
            onBackPressed()
        }
        // When editing is off, the change button keeps its layout visibility and has no click
        // listener.
        if (editable) {
            findViewById<TextView>(R.id.change_cta).visibility = View.VISIBLE
            findViewById<TextView>(R.id.change_cta).setOnClickListener {
                editImage()
            }
        }
    }

    private fun editImage() {
        val eventAttrs = hashMapOf<String, String>().apply {
            this["Document"] = documentType.name
        }
        AppController.getAnalyticsHelper().track("Profile Doc Edit", eventAttrs)
        val intent = Intent()
        // The reply uses the same "documentType" key as the launch intent, so the caller reads it
        // the same way.
        intent.putExtra("documentType", documentType.name)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
