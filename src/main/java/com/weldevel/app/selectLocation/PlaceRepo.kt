/*
 * Holds one place in memory with no persistence: setCurrentPlace replaces it, null clears it, and
 * getCurrentPlace returns the last value set.
 */
package com.weldevel.app.selectLocation

import com.weldevel.app.model.SelectLocationPlace

/** The place the user is at or last picked. */
class PlaceRepo {
    private var currentPlace: SelectLocationPlace? = null

    fun getCurrentPlace(): SelectLocationPlace? = currentPlace

    fun setCurrentPlace(place: SelectLocationPlace?) {
        currentPlace = place
    }
}
