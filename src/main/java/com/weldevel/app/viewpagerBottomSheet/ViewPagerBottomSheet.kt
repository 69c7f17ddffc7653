/*
 * Shows a bottom sheet whose content is chosen by a string key passed in its arguments, and calls
 * back when the sheet goes away. newInstance stores the key in the arguments and the callback in a
 * field.
 */
package com.weldevel.app.viewpagerBottomSheet

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.weldevel.app.R

/** A bottom sheet of intro slides, picked by the key of their data; [onDone] runs when it closes. */
class ViewPagerBottomSheet : BottomSheetDialogFragment() {
    /**
     * Starts as a no-op, so a sheet built without newInstance does nothing on dismiss.
     */
    private var onDone: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.view_pager_bottom_sheet, container, false).apply {
            // requireArguments throws if the sheet was not made through newInstance.
            findViewById<TextView>(R.id.slides_key).text = requireArguments().getString(DATA_KEY)
        }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the dialog is dismissed, whether by swipe, by a tap outside or from code.
        onDone()
    }

    companion object {
        private const val DATA_KEY = "dataKey"

        fun newInstance(dataKey: String, activity: Activity, onDone: () -> Unit) = ViewPagerBottomSheet().apply {
            arguments = Bundle().apply { putString(DATA_KEY, dataKey) }
            this.onDone = onDone
        }
    }
}
