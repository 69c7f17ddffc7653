/*
 * Room database holding scanned devices and beacon scans, handed out as one lazily built instance
 * per process.
 */
package com.weldevel.app.beaconscan.repo

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.weldevel.app.beaconscan.repo.model.BeaconScanDbItem
import com.weldevel.app.beaconscan.repo.model.ScannedDeviceDbItem

/**
 * Database for local caching of scanned helmet devices.
 */
@Database(entities = [ScannedDeviceDbItem::class, BeaconScanDbItem::class], version = 3)
abstract class ScannedDeviceDb : RoomDatabase() {

    abstract fun scannedDevicesDao(): ScannedDeviceDao

    companion object {

        /**
         * Set on the first getInstance call and reused afterwards.
         */
        private var instance: ScannedDeviceDb? = null

        fun getInstance(context: Context): ScannedDeviceDb {
            if (instance === null) {
                // Main-thread queries are permitted, and a version change with no migration drops
                // and recreates the tables, losing cached data.
                instance = Room.databaseBuilder(context, ScannedDeviceDb::class.java, "helmetScansDb")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build()
            }

            return instance!!
        }
    }
}
