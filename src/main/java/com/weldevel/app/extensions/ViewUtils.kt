package com.weldevel.app.extensions

import android.view.View

/** Shows and hides views. */
object ViewUtils {
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun setVisibleOrGone(view: View, visible: Boolean) = setVisible(view, visible)

    @JvmStatic
    fun setOnClick(view: View, action: () -> Unit) = view.setOnClickListener { action() }
}
