/*
 * Stores and reads UpdateLocation rows in the updatedLocations table through Room. The insertion
 * adapter built in the constructor turns one object into a bound INSERT statement. insert() runs
 * that statement inside its own transaction. all() maps every row back into an object in timeStamp
 * order. Both methods refuse to run while a suspending transaction holds the database, and all()
 * returns a plain list with the cursor already closed.
 */
package com.weldevel.app.update_location.room;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.weldevel.app.update_location.model.UpdateLocation;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UpdateLocationDao_Impl implements UpdateLocationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UpdateLocation> __insertionAdapterOfUpdateLocation;

  public UpdateLocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Built once per DAO. The adapter reuses its statement, binding positions 1 to 6 in the order
    // of the column list in createQuery.
    this.__insertionAdapterOfUpdateLocation = new EntityInsertionAdapter<UpdateLocation>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a row whose id already exists fails with a constraint error instead of
        // replacing the stored fix.
        return "INSERT OR ABORT INTO `updatedLocations` (`id`,`bookingId`,`latitude`,`longitude`,`timeStamp`,`tripStatus`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UpdateLocation value) {
        // A null id is bound as SQL NULL, so the AUTOINCREMENT key picks the next id; an id that
        // is set is stored as given.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindString(2, value.getBookingId());
        stmt.bindDouble(3, value.getLatitude());
        stmt.bindDouble(4, value.getLongitude());
        stmt.bindLong(5, value.getTimeStamp());
        stmt.bindString(6, value.getTripStatus());
      }
    };
  }

  @Override
  public void insert(final UpdateLocation location) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the row
    // back, so nothing half-written stays.
    try {
      __insertionAdapterOfUpdateLocation.insert(location);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<UpdateLocation> all() {
    // Ascending timeStamp puts the oldest fix first; the statement has no arguments, hence 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM updatedLocations ORDER BY timeStamp", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up once, before the loop; a missing column throws here rather than
      // reading a wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBookingId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookingId");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfTripStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "tripStatus");
      final List<UpdateLocation> _result = new ArrayList<UpdateLocation>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The nullable id is checked with isNull first, because getLong would turn NULL into 0.
        _result.add(new UpdateLocation(_cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId),
            _cursor.getString(_cursorIndexOfBookingId), _cursor.getDouble(_cursorIndexOfLatitude), _cursor.getDouble(_cursorIndexOfLongitude),
            _cursor.getLong(_cursorIndexOfTimeStamp), _cursor.getString(_cursorIndexOfTripStatus)));
      }
      return _result;
    } finally {
      // Runs on success and on error alike: the cursor is closed and the pooled statement is
      // returned for reuse.
      _cursor.close();
      _statement.release();
    }
  }
}
