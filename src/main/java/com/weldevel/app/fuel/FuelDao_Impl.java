/*
 * Implements FuelDao on the FuelUploads table. insert() writes one upload inside a transaction,
 * replacing a conflicting row. uploadsFor() reads every upload of a booking back into FuelUpload
 * objects. The insertion adapter is built once in the constructor, with its SQL and the binding of
 * each field.
 */
package com.weldevel.app.fuel;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FuelDao_Impl implements FuelDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FuelUpload> __insertionAdapterOfFuelUpload;

  public FuelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFuelUpload = new EntityInsertionAdapter<FuelUpload>(__db) {
      @Override
      public String createQuery() {
        // A row that conflicts on a unique or primary key is replaced rather than rejected, so
        // saving an upload again updates it.
        return "INSERT OR REPLACE INTO `FuelUploads` (`uploadId`,`bookingId`,`imageUrl`,`statusInt`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FuelUpload value) {
        // uploadId and bookingId are bound without a null check, so both must be present.
        stmt.bindString(1, value.getUploadId());
        stmt.bindString(2, value.getBookingId());
        if (value.getImageUrl() == null) stmt.bindNull(3); else stmt.bindString(3, value.getImageUrl());
        // A null image URL or status is stored as SQL NULL.
        if (value.getStatusInt() == null) stmt.bindNull(4); else stmt.bindLong(4, value.getStatusInt());
      }
    };
  }

  @Override
  public void insert(final FuelUpload upload) {
    __db.assertNotSuspendingTransaction();
    // The transaction is ended in finally; if setTransactionSuccessful has not run, the insert is
    // rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFuelUpload.insert(upload);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FuelUpload> uploadsFor(final String bookingId) {
    // The query is taken from Room's pool with one argument and released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM FuelUploads WHERE bookingId = ?", 1);
    _statement.bindString(1, bookingId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A missing column throws here rather than reading a wrong index.
      final int _cursorIndexOfUploadId = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadId");
      final int _cursorIndexOfBookingId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookingId");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfStatusInt = CursorUtil.getColumnIndexOrThrow(_cursor, "statusInt");
      final List<FuelUpload> _result = new ArrayList<FuelUpload>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // NULL columns come back as null, and statusInt is read as an int.
        _result.add(new FuelUpload(_cursor.getString(_cursorIndexOfUploadId), _cursor.getString(_cursorIndexOfBookingId),
            _cursor.isNull(_cursorIndexOfImageUrl) ? null : _cursor.getString(_cursorIndexOfImageUrl),
            _cursor.isNull(_cursorIndexOfStatusInt) ? null : _cursor.getInt(_cursorIndexOfStatusInt)));
      }
      // No matching rows give an empty list.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
