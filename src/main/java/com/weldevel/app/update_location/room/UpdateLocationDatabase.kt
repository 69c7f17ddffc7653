package com.weldevel.app.update_location.room

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

abstract class UpdateLocationDatabase : RoomDatabase() {
    abstract fun getUpdateLocationDao(): UpdateLocationDao


    companion object {

        private var instance: UpdateLocationDatabase? = null

        /**
         * One shared instance per process, named "updatedLocations". Only the first caller's
         * context is used to build it.
         */
        fun getInstance(context: Context): UpdateLocationDatabase {
            if (instance == null)
                instance =
                    Room.databaseBuilder(
                        context,
                        UpdateLocationDatabase::class.java,
                        "updatedLocations"
                    ).b().c()

            return instance!!
        }
    }
}
