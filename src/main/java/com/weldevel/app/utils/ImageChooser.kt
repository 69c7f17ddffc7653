/*
 * Starts a gallery pick under one of two request codes and turns the result into a ChosenImage for
 * the hosting activity. pick records which request is outstanding. The activity must forward
 * onActivityResult, and also onSaveInstanceState and onRestoreInstanceState so that this record
 * survives recreation. A result is delivered only if it matches the request and succeeded. The
 * content is then copied to a file and handed to the activity itself, which must implement
 * OnImageSelectListener.
 */
package com.weldevel.app.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.kbeanie.multipicker.api.entity.ChosenImage

/**
 * Lets the user pick a picture from the gallery for a profile picture (request 3111) or a document
 * (request 4222); the listener gets the picked image as a file of the app's.
 */
class ImageChooser(private val activity: Activity) {
    interface OnImageSelectListener {
        fun onImageSelected(list: MutableList<ChosenImage>?)
    }

    /**
     * The request code that is waiting for a result, or null when none is.
     */
    private var pending: Int? = null

    fun pickProfilePicture() = pick(PROFILE_PICTURE)
    fun pickDocumentImage() = pick(DOCUMENT)

    private fun pick(requestCode: Int) {
        pending = requestCode
        activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other requests, a second result for the same request, and cancels are all
        // ignored; after a cancel, pending stays set.
        if (requestCode != pending || resultCode != Activity.RESULT_OK) return
        pending = null
        val uri = data?.data ?: return
        val path = FilePathResolver.getFilePath(activity, uri) ?: return
        (activity as OnImageSelectListener).onImageSelected(mutableListOf(ChosenImage(path)))
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {}

    fun onSaveInstanceState(outState: Bundle) {
        // Saved only while a pick is outstanding, so a restore that finds no key leaves pending as
        // it is.
        pending?.let { outState.putInt(KEY, it) }
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle) {
        if (savedInstanceState.containsKey(KEY)) pending = savedInstanceState.getInt(KEY)
    }

    companion object {
        const val PROFILE_PICTURE = 3111
        const val DOCUMENT = 4222
        private const val KEY = "imageChooserRequest"
    }
}
