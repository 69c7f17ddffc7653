package com.weldevel.app.beaconscan.repo

import android.content.Context
import com.weldevel.app.beaconscan.model.ScanInfoModel
import io.reactivex.Single

/** Keeps the scans for posting. */
class ScanRepository(private val context: Context) {
    val pending = mutableListOf<Pair<ScanInfoModel, String>>()

    /** Takes one scan, tagged with the scan type; true once it is kept. */
    fun request(scanInfo: ScanInfoModel, scanType: String): Single<Boolean> = Single.fromCallable {
        synchronized(pending) { pending.add(scanInfo to scanType) }
    }
}
