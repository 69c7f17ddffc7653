package com.weldevel.app.beaconscan.util

import android.bluetooth.BluetoothAdapter
import android.os.Build
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** Whether helmet beacon scans may run on this device, and now. */
object ScanGate {
    /** The device can scan for BLE beacons. */
    @JvmStatic
    fun canScan(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && BluetoothAdapter.getDefaultAdapter() != null

    /** The daily background scan is switched on. */
    @JvmStatic
    fun canSchedule(): Boolean = !FirebaseRemoteConfig.getInstance().getBoolean("helmet_scan_disabled")

    /** Bluetooth is on, so a scan can start without asking the user. */
    @JvmStatic
    fun safe(): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

    /** Scans are allowed at all. */
    @JvmStatic
    fun permitted(): Boolean = canScan() && canSchedule()
}
