/*
 * Implements SavedPlacesDao on Room: save writes one place in its own transaction, and recent
 * reads back the newest rows by timestamp. Rows map to and from SelectLocationPlace by named
 * columns, with lat, lng and timestamp kept nullable in both directions. The insertion adapter is
 * built once in the constructor and reused for every save.
 */
package com.weldevel.app.selectLocation.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.weldevel.app.model.SelectLocationPlace;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SavedPlacesDaoImpl implements SavedPlacesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SelectLocationPlace> __insertionAdapterOfSelectLocationPlace;

  public SavedPlacesDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSelectLocationPlace = new EntityInsertionAdapter<SelectLocationPlace>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing key is replaced rather than
        // failing, so saving the same place again keeps one row with the newer values.
        return "INSERT OR REPLACE INTO `selectedLocations` (`first_name`,`secondary_name`,`place_id`,`lat`,`lng`,`timestamp`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SelectLocationPlace value) {
        // The three text columns are bound with no null check, so the place must supply non-null
        // strings for them.
        stmt.bindString(1, value.getFirstName());
        stmt.bindString(2, value.getSecondaryName());
        stmt.bindString(3, value.getPlaceId());
        // Null coordinates and timestamp are stored as SQL NULL instead of being unboxed.
        if (value.getLat() == null) stmt.bindNull(4); else stmt.bindDouble(4, value.getLat());
        if (value.getLng() == null) stmt.bindNull(5); else stmt.bindDouble(5, value.getLng());
        if (value.getTimestamp() == null) stmt.bindNull(6); else stmt.bindLong(6, value.getTimestamp());
      }
    };
  }

  @Override
  public void save(final SelectLocationPlace place) {
    // Room rejects this blocking call inside a suspending transaction; the explicit transaction
    // makes the insert all or nothing.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSelectLocationPlace.insert(place);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SelectLocationPlace> recent(final int limit) {
    // One argument slot for the limit: with a limit of 10 and 25 stored rows, only the 10 newest
    // come back; a smaller table returns all of its rows.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM selectedLocations ORDER BY timestamp DESC LIMIT ?", 1);
    _statement.bindLong(1, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the mapping holds whatever order SELECT * returns them in; a
      // missing column throws.
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
      final int _cursorIndexOfSecondaryName = CursorUtil.getColumnIndexOrThrow(_cursor, "secondary_name");
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "place_id");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      // Presized to the row count; an empty table returns an empty list, never null.
      final List<SelectLocationPlace> _result = new ArrayList<SelectLocationPlace>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SelectLocationPlace _item = new SelectLocationPlace(_cursor.getString(_cursorIndexOfFirstName),
            _cursor.getString(_cursorIndexOfSecondaryName), _cursor.getString(_cursorIndexOfPlaceId),
            _cursor.isNull(_cursorIndexOfLat) ? null : _cursor.getDouble(_cursorIndexOfLat),
            _cursor.isNull(_cursorIndexOfLng) ? null : _cursor.getDouble(_cursorIndexOfLng));
        // The timestamp is not a constructor argument, so it is set after building the item; under
        // DESC, SQLite sorts rows with a NULL timestamp last.
        _item.setTimestamp(_cursor.isNull(_cursorIndexOfTimestamp) ? null : _cursor.getLong(_cursorIndexOfTimestamp));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
