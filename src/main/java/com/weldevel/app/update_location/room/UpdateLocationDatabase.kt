/*
 * Room database that stores UpdateLocation rows in a database file named "updatedLocations", built
 * once and shared through the companion object. Main-thread queries are not enabled here, so Room
 * rejects them. A version change recreates the tables destructively.
 */
package com.weldevel.app.update_location.room

import android.content.Context
import androidx.room.Room
import androidx.room.Database
import androidx.room.RoomDatabase
import com.weldevel.app.update_location.model.UpdateLocation

@Database(entities = [UpdateLocation::class], version = 1)
abstract class UpdateLocationDatabase : RoomDatabase() {
    abstract fun getUpdateLocationDao(): UpdateLocationDao


    companion object {

        private var instance: UpdateLocationDatabase? = null

        /**
         * The first caller's context builds the database; every later call returns that same
         * instance.
         */
        fun getInstance(context: Context): UpdateLocationDatabase {
            if (instance == null)
                instance =
                    Room.databaseBuilder(
                        context,
                        UpdateLocationDatabase::class.java,
                        "updatedLocations"
                    ).fallbackToDestructiveMigration().build()

            return instance!!
        }
    }
}
