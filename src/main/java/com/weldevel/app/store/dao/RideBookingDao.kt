/*
 * Declares the rideBooking row, keyed by bookingId, and the DAO that saves, reads and clears it.
 */
package com.weldevel.app.store.dao

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query

/** The booked trip, kept as JSON so that it outlives the process. */
@Entity(tableName = "rideBooking")
data class RideBooking(@PrimaryKey val bookingId: String, val tripJson: String, val bikeType: String?)

@Dao
interface RideBookingDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(booking: RideBooking)

    /**
     * Returns at most one row, and null when the table is empty.
     */
    @Query("SELECT * FROM rideBooking LIMIT 1")
    fun current(): RideBooking?

    @Query("DELETE FROM rideBooking")
    fun clear()
}
