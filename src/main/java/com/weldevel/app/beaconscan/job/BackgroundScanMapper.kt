/*
 * Maps each background scan result into a repository request tagged with the background source
 * string, so it can be chained with flatMap into the scan stream.
 */
package com.weldevel.app.beaconscan.job

import com.weldevel.app.beaconscan.model.ScanInfoModel
import com.weldevel.app.beaconscan.repo.ScanRepository
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Hands each background scan result to the repository.
 */
internal class BackgroundScanMapper(private val repo: ScanRepository) : Function<ScanInfoModel, Single<Boolean>> {

    override fun apply(scanInfo: ScanInfoModel): Single<Boolean> {
        return requestBackgroundScan(scanInfo)
    }

    private fun requestBackgroundScan(scanInfo: ScanInfoModel): Single<Boolean> {
        return repo.request(
            scanInfo,
            "BACKGROUND"
        )
    }
}
