/*
 * Holds the enums that report whether location sources are there and what accuracy they give
 * together.
 */
package com.weldevel.app.locationUtils

/** Whether a location source of a power level is there. */
enum class LocationModeStatus { PRESENT, NOT_PRESENT, DISABLED }

object LocationRequestUtils {
    /** What accuracy the phone's location sources give together. */
    enum class CombinedLocationType { SOME_ACCURACY, NO_ACCURACY, DISABLED }
}
