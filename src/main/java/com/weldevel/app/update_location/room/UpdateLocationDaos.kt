/*
 * Declares the Room queries for the ride path and for the location fixes, and wraps each in a
 * small store. RidePathStore runs its DAO on whatever thread calls it. UserLocationRepository
 * sends every insert and read through one shared background thread. Both stores look the DAO up
 * through the database's getInstance on each use instead of holding it.
 */
package com.weldevel.app.update_location.room

import android.content.Context
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.weldevel.app.update_location.model.RidePathItem
import com.weldevel.app.update_location.model.UpdateLocation
import java.util.concurrent.Executors

@Dao
interface RidePathDao {
    @Insert
    fun insert(item: RidePathItem)

    /**
     * Ordered by timestamp, oldest point first.
     */
    @Query("SELECT * FROM ridePath ORDER BY timestamp")
    fun all(): List<RidePathItem>

    @Query("DELETE FROM ridePath")
    fun deleteAll()
}

@Dao
interface UpdateLocationDao {
    @Insert
    fun insert(location: UpdateLocation)

    @Query("SELECT * FROM updatedLocations ORDER BY timeStamp")
    fun all(): List<UpdateLocation>
}

/** The path of the ride in progress. */
class RidePathStore(private val context: Context) {
    private val dao get() = RidePathDatabase.getInstance(context).getRidePathDao()

    fun insert(item: RidePathItem) = dao.insert(item)
    fun all(): List<RidePathItem> = dao.all()
    fun deleteAll() = dao.deleteAll()
}

/** The location fixes taken for trips, written off the main thread. */
class UserLocationRepository(private val context: Context) {
    private val dao get() = UpdateLocationDatabase.getInstance(context).getUpdateLocationDao()

    fun insertLocation(location: UpdateLocation) {
        writer.execute { dao.insert(location) }
    }

    /**
     * Blocks the caller until the writer thread has run the query. Because that thread works in
     * submission order, the list includes every insert queued before this call.
     */
    fun locations(): List<UpdateLocation> = writer.submit<List<UpdateLocation>> { dao.all() }.get()

    companion object {
        // One thread is shared by all repositories, so writes never overlap and keep the order in
        // which they were made.
        private val writer = Executors.newSingleThreadExecutor()
    }
}
