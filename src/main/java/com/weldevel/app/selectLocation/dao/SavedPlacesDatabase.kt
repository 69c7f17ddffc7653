/*
 * Declares the saved-places DAO and the Room database that holds it, reached through a single
 * lazily built shared instance.
 */
package com.weldevel.app.selectLocation.dao

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import com.weldevel.app.model.SelectLocationPlace

/** The places the user picked, newest first. */
@Dao
interface SavedPlacesDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(place: SelectLocationPlace)

    /**
     * The limit is bound as a query parameter; rows with equal timestamps come back in no set
     * order.
     */
    @Query("SELECT * FROM selectedLocations ORDER BY timestamp DESC LIMIT :limit")
    fun recent(limit: Int): List<SelectLocationPlace>
}

@Database(entities = [SelectLocationPlace::class], version = 3)
abstract class SavedPlacesDatabase : RoomDatabase() {
    abstract fun getPlacesDao(): SavedPlacesDao

    companion object {
        private var instance: SavedPlacesDatabase? = null

        fun getInstance(context: Context): SavedPlacesDatabase {
            if (instance == null) {
                // fallbackToDestructiveMigration drops and recreates the tables when the stored
                // schema version differs and no migration is given, so saved places are lost.
                instance = Room.databaseBuilder(context, SavedPlacesDatabase::class.java, "savedPlaces")
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return instance!!
        }
    }
}
