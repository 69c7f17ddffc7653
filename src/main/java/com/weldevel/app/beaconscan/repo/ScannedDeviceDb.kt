package com.weldevel.app.beaconscan.repo

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Database for local caching of scanned helmet devices.
 */
@Database(entities = [ScannedDevice::class], version = 1)
abstract class ScannedDeviceDb : RoomDatabase() {

    abstract fun scannedDevicesDao(): ScannedDeviceDao

    companion object {

        /**
         * Once built, this instance is reused, so later context arguments are ignored.
         */
        private var instance: ScannedDeviceDb? = null

        fun getInstance(context: Context): ScannedDeviceDb {
            if (instance === null) {
                // Bumping the version without a migration wipes all cached devices; queries may
                // also run on the main thread.
                instance = Room.databaseBuilder(context, ScannedDeviceDb::class.java, "helmetScansDb")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build()
            }

            return instance!!
        }
    }
}
