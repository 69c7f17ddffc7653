/*
 * Gives the trip details screen's status bar the app's primary colour.
 */
package com.weldevel.app.bookingHistory.tripDetails

import androidx.core.content.ContextCompat
import com.weldevel.app.R

/** The window of the trip details screen: its status bar in the app's colour. */
object TripDetailsScreenSetup {
    @JvmStatic
    fun setUp(screen: TripDetailsScreen) {
        // The colour is read from resources with the screen as context.
        screen.window.statusBarColor = ContextCompat.getColor(screen, R.color.colorPrimary)
    }
}
