/*
 * Runs its blocking Room and network work inside a Single, so callers pick the thread by where
 * they subscribe. The location comes from shared preferences, and the dump's user, path and token
 * come from the application on each post.
 */
package com.weldevel.app.beaconscan.repo

import android.content.Context
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.App
import com.weldevel.app.beaconscan.api.HelmetDumpScanRequest
import com.weldevel.app.beaconscan.api.HelmetScanApi
import com.weldevel.app.beaconscan.model.ScanInfoModel
import com.weldevel.app.beaconscan.repo.model.BeaconScanDbItem
import com.weldevel.app.beaconscan.repo.model.ScannedDeviceDbItem
import com.weldevel.app.controller.ApiControllerHolder
import io.reactivex.Single

/**
 * Keeps each scan that found beacons in [ScannedDeviceDb] and posts every kept scan to the server;
 * posted scans are deleted, and a failed post leaves them for the next run.
 */
class ScanRepository(private val context: Context) {
    /**
     * Opened on first use, so building the repository touches no database.
     */
    private val dao by lazy { ScannedDeviceDb.getInstance(context).scannedDevicesDao() }

    /** Stores and posts one scan tagged with [scanType]; true once the server has every kept scan. */
    fun request(scanInfo: ScanInfoModel, scanType: String): Single<Boolean> = Single.fromCallable {
        // A scan with no beacons stores and posts nothing, so scans kept from earlier failures
        // wait for the next non-empty scan.
        if (scanInfo.beacons.isEmpty()) return@fromCallable false
        // Location is whatever was last stored as text; missing or non-numeric values are stored
        // as null.
        val lat = Prefs.getString(ApiControllerHolder.latKey(), null)?.toDoubleOrNull()
        val lon = Prefs.getString(ApiControllerHolder.lonKey(), null)?.toDoubleOrNull()
        dao.insertScan(
            BeaconScanDbItem(scanInfo.scanId, scanInfo.timeStamp, scanType, lat, lon, RSSI_FILTER),
            scanInfo.beacons.map {
                // Every beacon row carries the scan's id and time, which is how the delete after
                // posting finds it.
                ScannedDeviceDbItem(scanInfo.scanId, scanInfo.timeStamp, it.macId, it.name, scanType, lat, lon, it.rssi, it.txLevel, RSSI_FILTER)
            }
        )
        postKeptScans()
    }

    private fun postKeptScans(): Boolean {
        val scans = dao.scans()
        val props = App.get(context).getScanProps()
        val request = HelmetDumpScanRequest(props.userId, props.userType, scans, dao.devices())
        // Any failure, from the network, the server or the call setup, counts as not posted, so
        // the rows stay.
        val posted = runCatching { HelmetScanApi.create(context).scanDump(props.path, request, props.token).blockingGet().status }
            .getOrDefault(false)
        if (posted) {
            // Deletes use the scan list read above.
            val ids = scans.map { it.scanId }
            dao.deleteDevices(ids)
            dao.deleteScans(ids)
        }
        return posted
    }

    companion object {
        /** The weakest signal kept, in dBm: every beacon heard. */
        const val RSSI_FILTER = -127
    }
}
