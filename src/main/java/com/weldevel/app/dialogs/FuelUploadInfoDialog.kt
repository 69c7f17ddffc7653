/*
 * Shows a Remote Config message and calls the supplied action when OK is pressed.
 */
package com.weldevel.app.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** How to photograph a fuel receipt, before the camera opens; OK opens it. */
class FuelUploadInfoDialog : DialogFragment() {
    /**
     * Does nothing unless set through newInstance.
     */
    private var onOk: () -> Unit = {}

    /**
     * The text is read from Remote Config each time the dialog is created.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage(FirebaseRemoteConfig.getInstance().getString("fuel_upload_info_text"))
        .setPositiveButton(android.R.string.ok) { _, _ -> onOk() }
        .create()

    companion object {
        fun newInstance(onOk: () -> Unit) = FuelUploadInfoDialog().apply { this.onOk = onOk }
    }
}
