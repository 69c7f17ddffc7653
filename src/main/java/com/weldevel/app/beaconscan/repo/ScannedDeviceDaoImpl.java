/*
 * Carries out ScannedDeviceDao's queries against a RoomDatabase: insertion adapters bind each
 * entity to a fixed INSERT, the two reads map every cursor row back to an entity by column name,
 * and deletes build an IN list sized to the ids. Nullable fields become SQL NULL when written and
 * null when read, rather than 0. Every method first checks it is not inside a suspending
 * transaction, and writes run in a transaction that commits only if every statement succeeded.
 */
package com.weldevel.app.beaconscan.repo;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.weldevel.app.beaconscan.repo.model.BeaconScanDbItem;
import com.weldevel.app.beaconscan.repo.model.ScannedDeviceDbItem;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ScannedDeviceDaoImpl implements ScannedDeviceDao {
  // Every statement, cursor and transaction below runs on this database.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insert into that table.
  private final EntityInsertionAdapter<BeaconScanDbItem> __insertionAdapterOfBeaconScanDbItem;

  private final EntityInsertionAdapter<ScannedDeviceDbItem> __insertionAdapterOfScannedDeviceDbItem;

  public ScannedDeviceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter compiles the INSERT below and calls bind for each row it is given.
    this.__insertionAdapterOfBeaconScanDbItem = new EntityInsertionAdapter<BeaconScanDbItem>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw and undo this statement; the column order
        // fixes bind positions 1 to 7.
        return "INSERT OR ABORT INTO `beaconScanItem` (`scanId`,`timeStamp`,`scanType`,`lat`,`lon`,`rssiFilter`,`id`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BeaconScanDbItem value) {
        // scanId and scanType go through bindString and so must not be null; lat, lon and id use
        // the null-aware helpers.
        stmt.bindString(1, value.getScanId());
        stmt.bindLong(2, value.getTimeStamp());
        stmt.bindString(3, value.getScanType());
        bindDouble(stmt, 4, value.getLat());
        bindDouble(stmt, 5, value.getLon());
        // rssiFilter is an int widened to long, as SQLite stores all integers as 64-bit.
        stmt.bindLong(6, value.getRssiFilter());
        bindLong(stmt, 7, value.getId());
      }
    };
    this.__insertionAdapterOfScannedDeviceDbItem = new EntityInsertionAdapter<ScannedDeviceDbItem>(__db) {
      @Override
      public String createQuery() {
        // Eleven columns, bound in this same order by the bind that follows.
        return "INSERT OR ABORT INTO `helmetScanItems` (`scanId`,`timeStamp`,`macId`,`name`,`scanType`,`lat`,`lon`,`rssi`,`txlevel`,`rssiFilter`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScannedDeviceDbItem value) {
        stmt.bindString(1, value.getScanId());
        stmt.bindLong(2, value.getTimeStamp());
        stmt.bindString(3, value.getMacId());
        // A beacon may have no name, stored as NULL.
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        stmt.bindString(5, value.getScanType());
        bindDouble(stmt, 6, value.getLat());
        bindDouble(stmt, 7, value.getLon());
        stmt.bindLong(8, value.getRssi());
        // A missing tx level stays NULL; otherwise the Integer is widened to long.
        bindLong(stmt, 9, value.getTxlevel() == null ? null : value.getTxlevel().longValue());
        stmt.bindLong(10, value.getRssiFilter());
        bindLong(stmt, 11, value.getId());
      }
    };
  }

  // Binds a boxed value, writing SQL NULL for null instead of unboxing it.
  private static void bindDouble(SupportSQLiteStatement stmt, int index, Double value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindDouble(index, value);
    }
  }

  private static void bindLong(SupportSQLiteStatement stmt, int index, Long value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  // Cursor.getDouble and getLong give 0 for a NULL column, so NULL is checked first to return
  // null.
  private static Double getDouble(Cursor cursor, int index) {
    return cursor.isNull(index) ? null : cursor.getDouble(index);
  }

  private static Long getLong(Cursor cursor, int index) {
    return cursor.isNull(index) ? null : cursor.getLong(index);
  }

  @Override
  public void insertScan(final BeaconScanDbItem scan, final List<ScannedDeviceDbItem> devices) {
    // Room's guard: this blocking call may not run inside a coroutine transaction.
    __db.assertNotSuspendingTransaction();
    // The scan row and its beacon rows commit together or not at all.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBeaconScanDbItem.insert(scan);
      // Devices are bound and executed in list order with one reused statement; if the third of
      // five conflicts, setTransactionSuccessful is skipped and the scan and first two devices
      // roll back too.
      __insertionAdapterOfScannedDeviceDbItem.insert(devices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<BeaconScanDbItem> scans() {
    final String _sql = "SELECT * FROM beaconScanItem";
    // A pooled query with no arguments, returned to the pool by release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // No cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are found by name once, so the table's column order doesn't matter; a missing
      // column throws.
      final int _cursorIndexOfScanId = CursorUtil.getColumnIndexOrThrow(_cursor, "scanId");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfScanType = CursorUtil.getColumnIndexOrThrow(_cursor, "scanType");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfRssiFilter = CursorUtil.getColumnIndexOrThrow(_cursor, "rssiFilter");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<BeaconScanDbItem> _result = new ArrayList<BeaconScanDbItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Arguments follow BeaconScanDbItem's constructor order; lat, lon and id may come back
        // null.
        _result.add(new BeaconScanDbItem(_cursor.getString(_cursorIndexOfScanId), _cursor.getLong(_cursorIndexOfTimeStamp),
            _cursor.getString(_cursorIndexOfScanType), getDouble(_cursor, _cursorIndexOfLat), getDouble(_cursor, _cursorIndexOfLon),
            _cursor.getInt(_cursorIndexOfRssiFilter), getLong(_cursor, _cursorIndexOfId)));
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query run even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ScannedDeviceDbItem> devices() {
    final String _sql = "SELECT * FROM helmetScanItems";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Same read as scans, for the beacon rows of every stored scan.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfScanId = CursorUtil.getColumnIndexOrThrow(_cursor, "scanId");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfMacId = CursorUtil.getColumnIndexOrThrow(_cursor, "macId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfScanType = CursorUtil.getColumnIndexOrThrow(_cursor, "scanType");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
      final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
      final int _cursorIndexOfTxlevel = CursorUtil.getColumnIndexOrThrow(_cursor, "txlevel");
      final int _cursorIndexOfRssiFilter = CursorUtil.getColumnIndexOrThrow(_cursor, "rssiFilter");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<ScannedDeviceDbItem> _result = new ArrayList<ScannedDeviceDbItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // txlevel is checked for NULL because getInt would give 0, which is a real level.
        _result.add(new ScannedDeviceDbItem(_cursor.getString(_cursorIndexOfScanId), _cursor.getLong(_cursorIndexOfTimeStamp),
            _cursor.getString(_cursorIndexOfMacId), _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName),
            _cursor.getString(_cursorIndexOfScanType), getDouble(_cursor, _cursorIndexOfLat), getDouble(_cursor, _cursorIndexOfLon),
            _cursor.getInt(_cursorIndexOfRssi), _cursor.isNull(_cursorIndexOfTxlevel) ? null : _cursor.getInt(_cursorIndexOfTxlevel),
            _cursor.getInt(_cursorIndexOfRssiFilter), getLong(_cursor, _cursorIndexOfId)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteScans(final List<String> scanIds) {
    // Both deletes share one builder, differing only in the table.
    delete("DELETE FROM beaconScanItem WHERE scanId IN (", scanIds);
  }

  @Override
  public void deleteDevices(final List<String> scanIds) {
    delete("DELETE FROM helmetScanItems WHERE scanId IN (", scanIds);
  }

  // Builds the statement for this exact number of ids: three ids give three comma-separated ?
  // marks inside the parentheses, bound to positions 1 to 3.
  private void delete(String start, List<String> scanIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(start);
    StringUtil.appendPlaceholders(_stringBuilder, scanIds.size());
    _stringBuilder.append(")");
    // Compiled on each call, since the placeholder count changes with the list.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    for (String _item : scanIds) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    // The delete runs in its own transaction; the count of removed rows is not used.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
