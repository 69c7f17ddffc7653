/*
 * Carries only the CycleActiveDetails data class; the view model itself holds no state and does
 * nothing.
 */
package com.weldevel.app.cycleActive.viewModel

import androidx.lifecycle.ViewModel

class CycleActiveViewModel : ViewModel() {

    /** The cycle ride the ride service drives: the lock's key, the ride's otp and the cycle's codes. */
    data class CycleActiveDetails(
        val otp: String?,
        val key: String?,
        val bikeCode: String?,
        val cycleNumber: String?
    )
}
