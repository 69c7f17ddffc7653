/*
 * Shows an alert with a title, a message and an OK button that only closes it. newInstance keeps
 * the values in the fragment arguments, so onCreateDialog can read them back even after the dialog
 * is re-created.
 */
package com.weldevel.app.fuel_upload

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** Where to read the odometer. */
class OdometerInfoDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(requireArguments().getString("title"))
        .setMessage(requireArguments().getString("subtext"))
        .setPositiveButton(android.R.string.ok, null)
        .create()

    companion object {
        fun newInstance(title: String?, subtext: String?, imageUrl: String?) = OdometerInfoDialog().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putString("subtext", subtext)
                putString("imageUrl", imageUrl)
            }
        }
    }
}
