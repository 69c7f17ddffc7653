package com.weldevel.app.beaconscan.repo.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One helmet beacon seen in a scan, kept until it is posted. */
@Entity(tableName = "helmetScanItems")
data class ScannedDeviceDbItem(
    val scanId: String,
    val timeStamp: Long,
    val macId: String,
    val name: String?,
    val scanType: String,
    val lat: Double?,
    val lon: Double?,
    val rssi: Int,
    val txlevel: Int?,
    val rssiFilter: Int,
    @PrimaryKey(autoGenerate = true) val id: Long? = null
)

/** One scan as a whole (also when it found nothing), kept until it is posted. */
@Entity(tableName = "beaconScanItem")
data class BeaconScanDbItem(
    val scanId: String,
    val timeStamp: Long,
    val scanType: String,
    val lat: Double?,
    val lon: Double?,
    val rssiFilter: Int,
    @PrimaryKey(autoGenerate = true) val id: Long? = null
)
