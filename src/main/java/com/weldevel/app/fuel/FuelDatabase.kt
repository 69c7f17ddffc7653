/*
 * Stores one Room row per fuel receipt upload on the device, keyed by uploadId and looked up by
 * bookingId. getInstance builds the database on its first call and returns that same object
 * afterwards. fuelDao gives the insert and the per-booking query, and a second insert with an
 * existing uploadId replaces the earlier row.
 */
package com.weldevel.app.fuel

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase

/** A fuel receipt uploaded for a booking; statusInt is the server's review state. */
@Entity(tableName = "FuelUploads")
data class FuelUpload(@PrimaryKey val uploadId: String, val bookingId: String, val imageUrl: String?, val statusInt: Int?)

@Dao
interface FuelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(upload: FuelUpload)

    @Query("SELECT * FROM FuelUploads WHERE bookingId = :bookingId")
    fun uploadsFor(bookingId: String): List<FuelUpload>
}

@Database(entities = [FuelUpload::class], version = 1)
abstract class FuelDatabase : RoomDatabase() {
    abstract fun fuelDao(): FuelDao

    companion object {
        private var instance: FuelDatabase? = null

        fun getInstance(context: Context): FuelDatabase {
            if (instance == null) {
                // The DAO may be called on the main thread, as UploadFuelViewModel.upload does,
                // and a schema version change drops and rebuilds the table.
                instance = Room.databaseBuilder(context, FuelDatabase::class.java, "fuelUploads")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return instance!!
        }
    }
}
