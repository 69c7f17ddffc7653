/*
 * Builds an AlertDialog from texts and actions that its Builder stores on the fragment. The
 * Builder fills one ConfirmDialog instance, and build returns that same instance for the caller to
 * show.
 */
package com.weldevel.app.views

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** A yes/no (or just OK) question; its answers run the given actions. */
class ConfirmDialog : DialogFragment() {
    private var title: String? = null
    private var message: String? = null
    private var positive: String? = null
    private var negative: String? = null
    private var onPositive: () -> Unit = {}
    private var onNegative: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message)
            .setPositiveButton(positive ?: getString(android.R.string.ok)) { _, _ -> onPositive() }
        // The negative button exists only when its text was set, so otherwise the dialog has a
        // single button.
        negative?.let { builder.setNegativeButton(it) { _, _ -> onNegative() } }
        return builder.create()
    }

    class Builder {
        private val dialog = ConfirmDialog()

        fun setTitle(title: String) = apply { dialog.title = title }
        fun setMessage(message: String) = apply { dialog.message = message }
        fun setPositiveButton(text: String) = apply { dialog.positive = text }
        fun setNegativeButton(text: String) = apply { dialog.negative = text }
        /**
         * Sets DialogFragment's own flag, so it also governs the back key and taps outside the
         * dialog.
         */
        fun setCancelable(cancelable: Boolean) = apply { dialog.isCancelable = cancelable }
        fun onPositiveClick(action: () -> Unit) = apply { dialog.onPositive = action }
        fun onNegativeClick(action: () -> Unit) = apply { dialog.onNegative = action }
        fun build() = dialog
    }
}
