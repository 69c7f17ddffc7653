/*
 * Runs one timed Bluetooth LE scan as an RxJava Single: subscribing starts the scan, a timer ends
 * it after the chosen duration, and the devices heard meanwhile become a ScanInfoModel. Priority
 * sets the scan mode and duration sets the length, and any pairing of the two is allowed.
 */
package com.weldevel.app.beaconscan.scanner

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import com.weldevel.app.beaconscan.model.ScanInfoModel
import com.weldevel.app.beaconscan.model.ScanSource
import com.weldevel.app.beaconscan.model.ScannedBeacon
import io.reactivex.Single
import java.util.UUID
import java.util.concurrent.TimeUnit

/** How hard to scan: the Bluetooth LE scan mode. */
enum class ScanPriority(val scanMode: Int) {
    SHORT(ScanSettings.SCAN_MODE_LOW_LATENCY),
    LONG(ScanSettings.SCAN_MODE_LOW_POWER)
}

/** How long one scan lasts. */
enum class ScanDuration(val millis: Long) {
    SHORT(10_000L),
    LONG(30_000L)
}

/** Scans for Bluetooth LE beacons near the phone. */
class BeaconScanner(private val context: Context) {

    /** One scan of [duration]; the beacons found (by address, last reading kept) come with it. */
    @SuppressLint("MissingPermission")
    fun request(priority: ScanPriority, duration: ScanDuration, source: ScanSource, bookingId: String?): Single<ScanInfoModel> {
        // With no adapter or no LE scanner the Single fails at once, before any scan is started.
        val scanner = BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner
            ?: return Single.error(IllegalStateException("Bluetooth LE is off or missing"))
        // Keyed by device address, so a repeated sighting replaces the reading but keeps the order
        // in which devices were first seen.
        val found = LinkedHashMap<String, ScannedBeacon>()
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                found[result.device.address] = ScannedBeacon(result.device.address, result.device.name, result.rssi, result.txPower)
            }
        }
        // The scan starts only when the Single is subscribed, and null filters report every
        // advertising device. After duration.millis, for example 10 000 ms for SHORT, the timer
        // emits and map runs.
        return Single.timer(duration.millis, TimeUnit.MILLISECONDS)
            .doOnSubscribe { scanner.startScan(null, ScanSettings.Builder().setScanMode(priority.scanMode).build(), callback) }
            .map {
                // Scanning ends before the found beacons are copied into the result, which gets a
                // fresh random scan id.
                scanner.stopScan(callback)
                ScanInfoModel(UUID.randomUUID().toString(), System.currentTimeMillis(), source, bookingId, found.values.toList())
            }
    }
}
