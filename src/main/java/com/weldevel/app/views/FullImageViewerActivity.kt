/*
 * This full-screen activity loads an image with Glide from the URL passed in the "imageUrl" intent
 * extra. The progress bar is shown before the request starts. It is hidden when the image is
 * ready, and on failure the activity closes. The back icon routes through onBackPressed, so it
 * behaves like the system back action.
 */
package com.weldevel.app.views

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.weldevel.app.core.R

class FullImageViewerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_image_viewer)
        val imageUrl = intent.getStringExtra("imageUrl")
        // Without the extra, no request is made and the progress bar keeps whatever visibility the
        // layout gives it.
        imageUrl?.let { url ->
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            Glide.with(this)
                .load(url)
                .listener(object : RequestListener<Drawable> {
                    // Returning false (via hideProgress) tells Glide the listener did not consume
                    // the result, so Glide still sets the drawable on the ImageView.
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        return hideProgress()
                    }

                    // On failure the viewer closes instead of staying on an empty screen.
                    // Returning false still lets Glide run its normal failure handling on the
                    // target.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        finish()
                        return false
                    }

                    private fun hideProgress(): Boolean {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        return false
                    }

                }).into(findViewById<ImageView>(R.id.zoomImage));
        }
        findViewById<AppCompatImageView>(R.id.back_cta).setOnClickListener {
            onBackPressed()
        }
    }
}
