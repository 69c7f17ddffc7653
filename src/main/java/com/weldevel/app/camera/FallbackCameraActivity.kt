/*
 * Captures one still photo with a CameraKit view, lets the user confirm it and writes it to the
 * path given in the starting intent. The "is_front_camera" extra picks the lens. The shutter
 * stores the bytes in image and switches to preview. Retake returns to the live camera, select
 * saves through successCallback, and close cancels. The lifecycle and permission hooks pass each
 * event on to the camera view.
 */
package com.weldevel.app.camera

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.camerakit.CameraKit
import com.weldevel.app.R

import kotlinx.android.synthetic.main.activity_fallback_camera.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class FallbackCameraActivity : AppCompatActivity() {
    /**
     * Set only in the capture callback, so a capture must finish before successCallback reads it.
     */
    lateinit var image: ByteArray

    /**
     * true shows the captured preview and its confirm group and hides the shutter; false restores
     * the live camera and re-enables the shutter.
     */
    fun handleVisibility(isPreview: Boolean) {
        if (isPreview) {
            preview.visibility = View.VISIBLE
            camera.visibility = View.INVISIBLE
            click.visibility = View.GONE

            group_visibility.visibility = View.VISIBLE
        } else {
            preview.visibility = View.GONE
            camera.visibility = View.VISIBLE
            click.visibility = View.VISIBLE

            click.isEnabled = true

            group_visibility.visibility = View.GONE
        }
    }

    fun successCallback() {

        val imagePath = intent.getStringExtra("image_path")
        val file = File(imagePath)

        try {
            // The file at image_path is overwritten with the captured bytes; use closes the stream
            // even if write throws.
            FileOutputStream(file.path).use { stream -> stream.write(image) }
            loading.visibility = View.GONE
            val data = Intent()
            // The caller receives the same path it sent, as "result", with RESULT_OK.
            data.putExtra("result", file.path)
            setResult(Activity.RESULT_OK, data)
            finish()
        } catch (e: IOException) {
            e.printStackTrace()
            loading.visibility = View.GONE
            val data = Intent()
            // A failed write returns RESULT_CANCELED with an empty intent, the same as pressing
            // close.
            setResult(Activity.RESULT_CANCELED, data)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fallback_camera)

        // When the extra is absent it defaults to false, so the back camera is used.
        if (intent.getBooleanExtra("is_front_camera", false)) {
            camera.setFacing(CameraKit.FACING_FRONT)
        } else {
            camera.setFacing(CameraKit.FACING_BACK)
        }

        click.isEnabled = true

        click.setOnClickListener {
            // Capture a still image and show it as a preview
            camera.captureImage { capturedImage ->
                image = capturedImage
                val bitmap = BitmapFactory.decodeByteArray(capturedImage, 0, capturedImage.size)

                handleVisibility(true)
                preview.setImageBitmap(bitmap)
            }
        }

        select.setOnClickListener {
            loading.visibility = View.VISIBLE
            successCallback()
        }

        close.setOnClickListener {
            val data = Intent()
            setResult(Activity.RESULT_CANCELED, data)
            finish()
        }

        retake.setOnClickListener {
            handleVisibility(false)
        }
    }

    override fun onStart() {
        super.onStart()
        camera.onStart()
    }

    override fun onResume() {
        super.onResume()
        camera.onResume()
    }

    override fun onPause() {
        // The camera is paused before super, the reverse of onResume's order.
        camera.onPause()
        super.onPause()
    }

    override fun onStop() {
        camera.onStop()
        super.onStop()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        camera.onRequestPermissionsResult(requestCode, permissions)
    }
}
