/*
 * Room database that stores RidePathItem rows in a database file named "ridePath", built once and
 * shared through the companion object. Queries may run on the main thread, and a schema version
 * change drops and recreates the tables instead of migrating them.
 */
package com.weldevel.app.update_location.room

import android.content.Context
import androidx.room.Room
import androidx.room.Database
import androidx.room.RoomDatabase
import com.weldevel.app.update_location.model.RidePathItem

@Database(entities = [RidePathItem::class], version = 1)
abstract class RidePathDatabase : RoomDatabase() {
    abstract fun getRidePathDao(): RidePathDao


    companion object {

        private var instance: RidePathDatabase? = null

        /**
         * Only the context from the first call is used to build the database; later calls return
         * that instance and ignore their argument.
         */
        fun getInstance(context: Context): RidePathDatabase {
            if (instance == null)
                instance =
                    Room.databaseBuilder(
                        context,
                        RidePathDatabase::class.java,
                        "ridePath"
                    )
                        .allowMainThreadQueries().fallbackToDestructiveMigration()
                        .build()
            return instance!!
        }
    }
}
