package com.weldevel.app.beaconscan.api

import com.weldevel.app.beaconscan.repo.model.BeaconScanDbItem
import com.weldevel.app.beaconscan.repo.model.ScannedDeviceDbItem

/** The scans waiting on the phone, posted in one go. */
class HelmetDumpScanRequest(
    val userId: String,
    val userType: String,
    val scans: List<BeaconScanDbItem>,
    val devices: List<ScannedDeviceDbItem>
)

/** The server's reply to a scan dump. */
class HelmetScanResult(val status: Boolean, val msg: String?)

/** The helmet mapped to a booking's bike. */
class HelmetMappingResult
