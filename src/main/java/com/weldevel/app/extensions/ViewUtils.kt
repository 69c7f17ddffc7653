/*
 * Static wrappers for Java callers around the setVisibleOrGone and setBalanceText extensions, plus
 * small show, toggle and null-check helpers.
 */
package com.weldevel.app.extensions

import android.view.View
import android.widget.TextView
import com.weldevel.app.utils.setBalanceText
import com.weldevel.app.utils.setVisibleOrGone

/** Shows and hides views. */
object ViewUtils {
    /**
     * setVisible, setVisibleOrGone and setShown all end in the same setVisibleOrGone extension.
     */
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) = view.setVisibleOrGone(visible)

    @JvmStatic
    fun setVisibleOrGone(view: View, visible: Boolean) = setVisible(view, visible)

    @JvmStatic
    fun setShown(view: View, shown: Boolean) = setVisible(view, shown)

    /** Shown whatever rule hid it before, when [visible]. */
    @JvmStatic
    fun forceVisible(view: View, visible: Boolean) {
        // False does nothing; this method never hides the view.
        if (visible) view.visibility = View.VISIBLE
    }

    /** Flips the view between shown and gone when [toggle] holds. */
    @JvmStatic
    fun toggleVisible(view: View, toggle: Boolean) {
        // Anything not VISIBLE counts as hidden, so an INVISIBLE view gets shown.
        if (toggle) setVisible(view, view.visibility != View.VISIBLE)
    }

    /** Runs [action] only when both values are there. */
    @JvmStatic
    fun <A, B> ifBothNotNull(first: A?, second: B?, action: (A, B) -> Unit) {
        if (first != null && second != null) action(first, second)
    }

    /** An amount in rupees, none when there is no amount. */
    @JvmStatic
    fun setAmount(view: TextView, amount: Double?) {
        // A null amount clears the text.
        if (amount != null) view.setBalanceText(amount) else view.text = ""
    }

    @JvmStatic
    fun setOnClick(view: View, action: () -> Unit) = view.setOnClickListener { action() }
}
