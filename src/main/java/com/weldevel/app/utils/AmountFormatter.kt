/*
 * Turns an amount into text, either rounded to a whole number or with two decimals.
 */
package com.weldevel.app.utils

import java.util.Locale

/** Amounts as the payment APIs take them: two decimals, or whole rupees. */
object AmountFormatter {
    /**
     * Halves round up: 12.5 gives 13, or 12.50 with decimals; Locale.US keeps the dot as the
     * separator.
     */
    @JvmStatic
    fun formatAmount(amount: Double, wholeRupees: Boolean): String =
        if (wholeRupees) Math.round(amount).toString() else String.format(Locale.US, "%.2f", amount)
}
