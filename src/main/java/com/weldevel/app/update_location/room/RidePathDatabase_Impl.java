/*
 * Builds the Room open helper for the ride path database, whose one table is ridePath, and creates
 * its DAO once on first use. The delegate creates the table and the master-table hash on first
 * run, checks the live schema on each open, and tells registered callbacks on create, open and
 * destructive migration. clearAllTables deletes every point and compacts the file, and never runs
 * on the main thread.
 */
package com.weldevel.app.update_location.room;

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
public final class RidePathDatabase_Impl extends RidePathDatabase {
  private volatile RidePathDao _ridePathDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) gives the schema version; RoomOpenHelper calls the methods below when the file
    // is created, opened, migrated or validated.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is INTEGER PRIMARY KEY AUTOINCREMENT, so inserting NULL takes a new id; SQLite does
        // not hand out earlier ids again, even after deleteAll.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ridePath` (`rideId` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `timestamp` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room compares this stored hash with the identity hash passed to RoomOpenHelper below,
        // and rejects the file on open if they differ.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bed71e5121444702609d5b6340bec486')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the table for a destructive migration, and only then tells each callback.
        _db.execSQL("DROP TABLE IF EXISTS `ridePath`");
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
        // The database is kept and the invalidation tracker set up before callbacks run, so
        // callbacks already see an open, tracked database.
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
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(5);
        _columns.put("rideId", new TableInfo.Column("rideId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // id is nullable with primary-key position 1, as SQLite reports an INTEGER PRIMARY KEY
        // column; the other four columns are NOT NULL with position 0.
        _columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info = new TableInfo("ridePath", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "ridePath");
        // A difference in any column's type, nullability or key position fails validation, and
        // Room reports expected against found.
        if (! _info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "ridePath(com.weldevel.app.update_location.model.RidePathItem).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "bed71e5121444702609d5b6340bec486", "25bb381b24e0f0f899cd84e704e92d88");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only ridePath is tracked, so observers hear only of changes to that table.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "ridePath");
  }

  @Override
  public void clearAllTables() {
    // Blocks main-thread use because it deletes every row and may vacuum the file.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ridePath`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint flushes the write-ahead log into the file; VACUUM cannot run inside a
      // transaction, so it is skipped while an outer one is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RidePathDao getRidePathDao() {
    // The volatile field lets later calls skip the lock, and the second check under the lock makes
    // sure only one RidePathDao_Impl is ever built.
    if (_ridePathDao != null) {
      return _ridePathDao;
    } else {
      synchronized(this) {
        if(_ridePathDao == null) {
          _ridePathDao = new RidePathDao_Impl(this);
        }
        return _ridePathDao;
      }
    }
  }
}
