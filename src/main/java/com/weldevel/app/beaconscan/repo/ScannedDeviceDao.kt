/*
 * Room queries for the two scan tables: a scan row with its beacon rows, read back in full and
 * deleted by scan id.
 */
package com.weldevel.app.beaconscan.repo

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.weldevel.app.beaconscan.repo.model.BeaconScanDbItem
import com.weldevel.app.beaconscan.repo.model.ScannedDeviceDbItem

/** The scans waiting to be posted. */
@Dao
interface ScannedDeviceDao {
    /**
     * Both entities go in one call, which ScannedDeviceDaoImpl runs as one transaction.
     */
    @Insert
    fun insertScan(scan: BeaconScanDbItem, devices: List<ScannedDeviceDbItem>)

    @Query("SELECT * FROM beaconScanItem")
    fun scans(): List<BeaconScanDbItem>

    @Query("SELECT * FROM helmetScanItems")
    fun devices(): List<ScannedDeviceDbItem>

    /**
     * An empty id list deletes nothing.
     */
    @Query("DELETE FROM beaconScanItem WHERE scanId IN (:scanIds)")
    fun deleteScans(scanIds: List<String>)

    @Query("DELETE FROM helmetScanItems WHERE scanId IN (:scanIds)")
    fun deleteDevices(scanIds: List<String>)
}
