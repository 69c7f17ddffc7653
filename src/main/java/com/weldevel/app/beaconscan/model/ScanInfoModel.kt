package com.weldevel.app.beaconscan.model

/** What started a scan. */
enum class ScanSource { BACKGROUND, RIDE }

/** One beacon seen in a scan. */
data class ScannedBeacon(val macId: String, val name: String?, val rssi: Int, val txLevel: Int?)

/** The result of one scan. */
data class ScanInfoModel(
    val scanId: String,
    val timeStamp: Long,
    val source: ScanSource,
    val bookingId: String?,
    val beacons: List<ScannedBeacon>
)
