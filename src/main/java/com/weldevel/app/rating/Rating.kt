/*
 * Shows the rating prompt at most once. RatingPrompt reads the app_rating_asked flag, and
 * RatingDialog sets it when the dialog is built. The factory stores the caller's callback on the
 * fragment, and onDismiss calls it whichever way the dialog closes.
 */
package com.weldevel.app.rating

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.pixplicity.easyprefs.library.Prefs

/** When to ask the user to rate the app: once. */
object RatingPrompt {
    @JvmStatic
    fun shouldShowRating(): Boolean = !Prefs.getBoolean("app_rating_asked", false)
}

/** Asks the user to rate the app on the store; [onDone] runs when it closes, whatever the answer. */
class RatingDialog : DialogFragment() {
    private var onDone: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The flag is set when the dialog is created, not when the user answers, so showing the
        // dialog counts as asking.
        Prefs.putBoolean("app_rating_asked", true)
        return AlertDialog.Builder(requireContext())
            .setMessage("Enjoying your rides? Rate us on the Play Store!")
            .setPositiveButton("Rate") { _, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireContext().packageName)))
            }
            .setNegativeButton("Later", null)
            .create()
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        onDone()
    }

    object RatingDialogFactory {
        fun create(source: String, onDone: () -> Unit) = RatingDialog().apply {
            arguments = Bundle().apply { putString("source", source) }
            // The callback is kept in a field, not in arguments, so it is not part of the
            // fragment's saved state.
            this.onDone = onDone
        }
    }
}
