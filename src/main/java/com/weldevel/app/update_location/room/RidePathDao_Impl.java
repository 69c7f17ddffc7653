/*
 * Implements RidePathDao on Room: insert adds one path point, deleteAll empties the table, and all
 * returns every point oldest first. Each write runs in its own transaction through an insertion
 * adapter or a shared DELETE statement, both built once in the constructor. Reading maps each row
 * into a RidePathItem by named columns.
 */
package com.weldevel.app.update_location.room;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.weldevel.app.update_location.model.RidePathItem;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RidePathDao_Impl implements RidePathDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RidePathItem> __insertionAdapterOfRidePathItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public RidePathDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRidePathItem = new EntityInsertionAdapter<RidePathItem>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: inserting a point whose id is already stored fails, and the open transaction
        // is rolled back because it is never marked successful.
        return "INSERT OR ABORT INTO `ridePath` (`rideId`,`latitude`,`longitude`,`timestamp`,`id`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RidePathItem value) {
        stmt.bindString(1, value.getRideId());
        stmt.bindDouble(2, value.getLatitude());
        stmt.bindDouble(3, value.getLongitude());
        stmt.bindLong(4, value.getTimestamp());
        // A null id binds NULL, which the AUTOINCREMENT key turns into a new id in the table; the
        // item passed in still holds null.
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ridePath";
      }
    };
  }

  @Override
  public void insert(final RidePathItem item) {
    // Room rejects this blocking call inside a suspending transaction; the explicit transaction
    // makes the insert all or nothing.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRidePathItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // One compiled DELETE is shared across calls; it is acquired before the transaction and
    // released in finally after it ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<RidePathItem> all() {
    // Sorted by timestamp alone across every rideId, so the points of several rides interleave;
    // equal timestamps come back in no set order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ridePath ORDER BY timestamp", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRideId = CursorUtil.getColumnIndexOrThrow(_cursor, "rideId");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Presized to the row count; an empty table gives an empty list.
      final List<RidePathItem> _result = new ArrayList<RidePathItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // id is read as nullable to match the model, though a stored INTEGER PRIMARY KEY row
        // always has one.
        _result.add(new RidePathItem(_cursor.getString(_cursorIndexOfRideId), _cursor.getDouble(_cursorIndexOfLatitude),
            _cursor.getDouble(_cursorIndexOfLongitude), _cursor.getLong(_cursorIndexOfTimestamp),
            _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId)));
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
