/*
 * Builds the Room open helper for a database whose one table is rideBooking, and hands out its
 * DAO. On first creation the table is created and a schema hash recorded; on each open Room checks
 * that hash, and onValidateSchema checks that the live table has the expected columns.
 * clearAllTables empties the table and compacts the file, and rideBookingDao builds its DAO once
 * and reuses it.
 */
package com.weldevel.app.store;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RideBookingDataHelper_Impl extends RideBookingDataHelper {
  private volatile com.weldevel.app.store.dao.RideBookingDao _rideBookingDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) gives the schema version; RoomOpenHelper calls the methods below when the file
    // is created, opened, migrated or validated.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // bookingId is the primary key, so a booking saved again with the same id replaces its
        // row; only bikeType may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rideBooking` (`bookingId` TEXT NOT NULL, `tripJson` TEXT NOT NULL, `bikeType` TEXT, PRIMARY KEY(`bookingId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room compares this stored hash with the identity hash passed to RoomOpenHelper below,
        // and rejects the file on open if they differ.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8aac47bbd17461065e5169d4f8ff8103')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration: the table is dropped first and each callback is told
        // afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `rideBooking`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is kept and the invalidation tracker set up on it before callbacks
        // run, so callbacks already see an open, tracked database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(3);
        // Each column is described as SQLite reports it: type affinity, not-null flag and
        // primary-key position, which is 1 for bookingId and 0 for the rest.
        _columns.put("bookingId", new TableInfo.Column("bookingId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("tripJson", new TableInfo.Column("tripJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("bikeType", new TableInfo.Column("bikeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info = new TableInfo("rideBooking", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "rideBooking");
        // Any difference, even in one column's nullability, fails validation, and the message
        // shows expected against found.
        if (! _info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "rideBooking(com.weldevel.app.store.dao.RideBooking).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8aac47bbd17461065e5169d4f8ff8103", "a0236bdee5bcc4fe97006f0f65acc296");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only rideBooking is tracked, so observers hear only of writes to that table.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "rideBooking");
  }

  @Override
  public void clearAllTables() {
    // Blocks main-thread use because it deletes rows and may vacuum the file.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `rideBooking`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint flushes the write-ahead log into the file; VACUUM cannot run inside a
      // transaction, so it is skipped while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public com.weldevel.app.store.dao.RideBookingDao rideBookingDao() {
    // The volatile field lets later calls skip the lock, and the second check under the lock makes
    // sure only one DAO is ever built.
    if (_rideBookingDao != null) {
      return _rideBookingDao;
    } else {
      synchronized(this) {
        if(_rideBookingDao == null) {
          _rideBookingDao = new com.weldevel.app.store.dao.RideBookingDao_Impl(this);
        }
        return _rideBookingDao;
      }
    }
  }
}
