/*
 * Folds three location-mode statuses into one CombinedLocationType, shaped as an RxJava Function3
 * so it can merge three status streams. Only the low-power and balanced-power statuses decide the
 * result.
 */
package com.weldevel.app.home

import com.weldevel.app.locationUtils.LocationModeStatus
import com.weldevel.app.locationUtils.LocationRequestUtils.CombinedLocationType
import io.reactivex.functions.Function3

object PowerModeStatusCombiner : Function3<LocationModeStatus, LocationModeStatus, LocationModeStatus, CombinedLocationType> {
    override fun apply(lowPower: LocationModeStatus, balancedPower: LocationModeStatus, nopower: LocationModeStatus) = combinePowerStatus(lowPower, balancedPower,nopower)

    private fun combinePowerStatus(lowPower: LocationModeStatus, balancedPower: LocationModeStatus, noPower: LocationModeStatus): CombinedLocationType {
        // PRESENT in either mode wins, so low NOT_PRESENT with balanced PRESENT still gives
        // SOME_ACCURACY.
        return if (lowPower == LocationModeStatus.PRESENT || balancedPower == LocationModeStatus.PRESENT) {
            CombinedLocationType.SOME_ACCURACY
        } else if (lowPower == LocationModeStatus.NOT_PRESENT && balancedPower == LocationModeStatus.NOT_PRESENT) {
            CombinedLocationType.NO_ACCURACY
        } else {
            // Reached when neither mode is PRESENT and at least one holds some status other than
            // NOT_PRESENT.
            CombinedLocationType.DISABLED
        }
    }
}
