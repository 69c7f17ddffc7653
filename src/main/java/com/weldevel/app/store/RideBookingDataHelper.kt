/*
 * Room database holding RideBooking rows, reached through one lazily built instance shared across
 * the process.
 */
package com.weldevel.app.store

import android.content.Context
import androidx.room.Room
import androidx.room.Database
import androidx.room.RoomDatabase
import com.weldevel.app.store.dao.RideBooking
import com.weldevel.app.store.dao.RideBookingDao

@Database(entities = [RideBooking::class], version = 1)
abstract class RideBookingDataHelper : RoomDatabase() {
    abstract fun rideBookingDao(): RideBookingDao


    companion object {
        /**
         * Cached instance; it stays null until the first getInstance call.
         */
        private var dataHelper: RideBookingDataHelper? = null

        /**
         * Synchronized on the companion, so threads that race on the first call build the database
         * only once.
         */
        @Synchronized
        fun getInstance(context: Context): RideBookingDataHelper {
            if (dataHelper == null)
                // Main-thread queries are allowed here, and a version change without a migration
                // drops and recreates the tables, so stored bookings are lost.
                dataHelper = Room.databaseBuilder(context, RideBookingDataHelper::class.java, "bounce_ride_booking")
                        .allowMainThreadQueries()
                        .fallbackToDestructiveMigration()
                        .build()
            // The elvis operator turns the nullable var into the non-null return type.
            return dataHelper ?: throw NullPointerException()

        }
    }
}
