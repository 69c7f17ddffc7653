/*
 * Runs a short beacon scan as a JobService job when ScanGate allows it, then hands the result to
 * ScanRepository through BackgroundScanMapper. The working flag and the scan subscription are
 * shared between onStartJob and onStopJob. Start sets both, and stop disposes the scan and reports
 * whether work was still pending.
 */
package com.weldevel.app.beaconscan.job

import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.app.job.JobService
import com.weldevel.app.beaconscan.scanner.BeaconScanner
import com.weldevel.app.beaconscan.scanner.ScanDuration
import com.weldevel.app.beaconscan.scanner.ScanPriority
import com.weldevel.app.beaconscan.util.ScanGate
import com.weldevel.app.beaconscan.model.ScanSource
import com.weldevel.app.beaconscan.repo.ScanRepository
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * A simple [android.app.job.JobService] for scanning for ble beacon devices.
 */
class HelmetJobScheduler : JobService() {

    private var working = false
    private var scan: Disposable? = null

    fun clearWorking() {
        working = false
    }

    override fun onStopJob(parameters: JobParameters?): Boolean {
        scan?.dispose()
        // Returning true asks the system to reschedule the job; once a result or an error has
        // cleared working, no retry is requested.
        return working
    }

    @SuppressLint("CheckResult")
    override fun onStartJob(params: JobParameters?): Boolean {
        return when {
            !ScanGate.safe() -> false
            !ScanGate.permitted() -> false
            else -> {
                val scanner = BeaconScanner(this)
                val repository = ScanRepository(this)
                working = true
                scan = scanner.request(ScanPriority.SHORT, ScanDuration.SHORT, ScanSource.BACKGROUND, null)
                    .flatMap(BackgroundScanMapper(repository))
                    .subscribeOn(Schedulers.computation())
                    .subscribe(
                        {
                            clearWorking()
                            jobFinished(params, false)
                        },
                        {
                            clearWorking()
                            jobFinished(params, false)
                        }
                    )
                // True tells the system the work continues asynchronously until jobFinished is
                // called in either subscribe callback, and each callback finishes without
                // rescheduling.
                true
            }
        }
    }
}
