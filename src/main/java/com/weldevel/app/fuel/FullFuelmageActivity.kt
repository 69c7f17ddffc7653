/*
 * Shows one image full screen from the "imageUrl" intent extra, loading it with Picasso into the
 * zoom view while a progress bar spins. A failed load closes the screen, and the back button in
 * the layout behaves like system back.
 */
package com.weldevel.app.fuel

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import app.weldevel.com.mapview.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class FullFuelmageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_image_fuel)

        val imageUrl = intent.getStringExtra("imageUrl")
        // Without the extra nothing loads and the progress bar keeps its layout visibility, but
        // the back button still works.
        if (imageUrl != null) {
            findViewById<ProgressBar>(R.id.progressBar).visibility= View.VISIBLE
            Picasso.with(this).load(imageUrl).into(findViewById<ImageView>(R.id.zoomImage), object : Callback {
                override fun onError() {
                    findViewById<ProgressBar>(R.id.progressBar).visibility= View.GONE
                    // On a load failure the spinner is hidden and the screen closes, so the user
                    // never sees an empty viewer.
                    finish()
                }

                override fun onSuccess() {
                    findViewById<ProgressBar>(R.id.progressBar).visibility= View.GONE
                }
            })
        }
        findViewById<AppCompatImageView>(R.id.back_cta).setOnClickListener {
            onBackPressed()
        }
    }
}
