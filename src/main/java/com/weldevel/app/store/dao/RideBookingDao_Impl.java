/*
 * Implements RideBookingDao: save and clear each run one prepared statement inside a transaction,
 * and current maps the first row of a SELECT into a RideBooking. The insert adapter and the shared
 * DELETE statement are built once in the constructor and reused; clear acquires the statement
 * before its transaction and releases it after the transaction ends.
 */
package com.weldevel.app.store.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RideBookingDao_Impl implements RideBookingDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RideBooking> __insertionAdapterOfRideBooking;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public RideBookingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRideBooking = new EntityInsertionAdapter<RideBooking>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a second save with the same bookingId overwrites the earlier row instead of
        // failing.
        return "INSERT OR REPLACE INTO `rideBooking` (`bookingId`,`tripJson`,`bikeType`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RideBooking value) {
        // bookingId and tripJson are bound directly; only bikeType is checked for null and stored
        // as SQL NULL.
        stmt.bindString(1, value.getBookingId());
        stmt.bindString(2, value.getTripJson());
        if (value.getBikeType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBikeType());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM rideBooking";
      }
    };
  }

  @Override
  public void save(final RideBooking booking) {
    // The explicit transaction makes the insert all or nothing; Room rejects this blocking call
    // inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRideBooking.insert(booking);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // SharedSQLiteStatement hands out one compiled DELETE and reuses it across calls, so every
    // acquire needs the matching release below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally, after the transaction ends, so the statement returns to reuse even
      // when the delete throws.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public RideBooking current() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM rideBooking LIMIT 1", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up before moveToFirst, so a missing column throws even on an empty
      // table.
      final int _cursorIndexOfBookingId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookingId");
      final int _cursorIndexOfTripJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tripJson");
      final int _cursorIndexOfBikeType = CursorUtil.getColumnIndexOrThrow(_cursor, "bikeType");
      // An empty table yields null rather than an exception.
      if (!_cursor.moveToFirst()) return null;
      return new RideBooking(_cursor.getString(_cursorIndexOfBookingId), _cursor.getString(_cursorIndexOfTripJson),
          _cursor.isNull(_cursorIndexOfBikeType) ? null : _cursor.getString(_cursorIndexOfBikeType));
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
