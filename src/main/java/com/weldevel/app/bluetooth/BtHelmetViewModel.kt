/*
 * Starts a long, low-power beacon scan and passes its result to the scan repository, tagged with
 * where it was started from and the current booking.
 */
package com.weldevel.app.bluetooth

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.weldevel.app.App
import com.weldevel.app.beaconscan.model.ScanSource
import com.weldevel.app.beaconscan.repo.ScanRepository
import com.weldevel.app.beaconscan.scanner.BeaconScanner
import com.weldevel.app.beaconscan.scanner.ScanDuration
import com.weldevel.app.beaconscan.scanner.ScanPriority
import com.weldevel.app.bounceMap.CommonRepo
import io.reactivex.schedulers.Schedulers

/** Scans for the helmet during a ride and hands what it hears to the scan repository. */
class BtHelmetViewModel(
    application: Application,
    private val scanner: BeaconScanner,
    private val repository: ScanRepository,
    private val commonRepo: CommonRepo
) : AndroidViewModel(application) {

    @SuppressLint("CheckResult")
    fun startScan(duringRide: Boolean) {
        // The chosen source is also passed to the repository by name, for example "RIDE".
        val source = if (duringRide) ScanSource.RIDE else ScanSource.BACKGROUND
        // LONG priority selects low-power scan mode and LONG duration selects 30 000 ms, so one
        // call scans for half a minute.
        scanner.request(ScanPriority.LONG, ScanDuration.LONG, source, App.get(getApplication()).currentBookingId())
            .flatMap { repository.request(it, source.name) }
            .subscribeOn(Schedulers.computation())
            .subscribe({}, {})
    }
}
