/*
 * Kotlin extensions that set a view's visibility from a flag, plus one that formats a balance into
 * a text view.
 */
package com.weldevel.app.utils

import android.view.View

fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setVisibleOrInvisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

/**
 * Same as setVisibleOrGone: false hides the view and frees its space.
 */
fun View.setVisible(visible: Boolean) = setVisibleOrGone(visible)

/** Hidden but keeping its place. */
fun View.setHidden(hidden: Boolean) {
    // The flag is inverted here: true makes the view invisible.
    visibility = if (hidden) View.INVISIBLE else View.VISIBLE
}

/** A wallet balance, in rupees. */
fun android.widget.TextView.setBalanceText(balance: Double) {
    // The balance is passed as the format argument of the balance string resource, so that
    // resource decides how it is shown.
    text = context.getString(com.weldevel.app.R.string.balance, balance)
}
