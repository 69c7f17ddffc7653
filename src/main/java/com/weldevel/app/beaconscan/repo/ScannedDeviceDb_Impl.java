/*
 * Creates and maintains the SQLite store for scan records. createOpenHelper wires a RoomOpenHelper
 * whose delegate creates, drops and checks two tables, helmetScanItems and beaconScanItem, and
 * writes a hash row into room_master_table. onOpen keeps the opened database and starts the
 * invalidation tracker, which createInvalidationTracker sets to watch both tables. clearAllTables
 * empties both tables in one transaction and then compacts the file. scannedDevicesDao lazily
 * builds one shared DAO bound to this database. The CREATE statements and the expected columns in
 * validateMigration must describe the same layout, or validateMigration throws.
 */
package com.weldevel.app.beaconscan.repo;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ScannedDeviceDb_Impl extends com.weldevel.app.beaconscan.repo.ScannedDeviceDb {
  // Null until the first scannedDevicesDao call. It is volatile so a DAO assigned inside the
  // synchronized block is visible to threads that read it on the unlocked fast path.
  private volatile com.weldevel.app.beaconscan.repo.ScannedDeviceDao _scannedDeviceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 3. The first hash string is the same value
    // createAllTables inserts into room_master_table, and both strings are handed to
    // RoomOpenHelper together with the delegate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The id column is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns ids and does not
        // reuse those of deleted rows. The columns without NOT NULL (name, lat, lon, txlevel) are
        // the ones validateMigration marks notNull false.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `helmetScanItems` (`scanId` TEXT NOT NULL, `timeStamp` INTEGER NOT NULL, `macId` TEXT NOT NULL, `name` TEXT, `scanType` TEXT NOT NULL, `lat` REAL, `lon` REAL, `rssi` INTEGER NOT NULL, `txlevel` INTEGER, `rssiFilter` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `beaconScanItem` (`scanId` TEXT NOT NULL, `timeStamp` INTEGER NOT NULL, `scanType` TEXT NOT NULL, `lat` REAL, `lon` REAL, `rssiFilter` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps a single row, so running this again
        // overwrites the hash rather than adding a duplicate.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6e03c717f86d01ed1c707f43d26ec50b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `helmetScanItems`");
        _db.execSQL("DROP TABLE IF EXISTS `beaconScanItem`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is initialised and before any callback's onOpen
        // runs, so they all see the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column takes a name, SQL type, notNull flag and primary-key position. For example,
        // id has notNull false and position 1 because it is the only key column, and every other
        // column has position 0.
        final HashMap<String, TableInfo.Column> _columnsHelmetScanItems = new HashMap<String, TableInfo.Column>(11);
        _columnsHelmetScanItems.put("scanId", new TableInfo.Column("scanId", "TEXT", true, 0));
        _columnsHelmetScanItems.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0));
        _columnsHelmetScanItems.put("macId", new TableInfo.Column("macId", "TEXT", true, 0));
        _columnsHelmetScanItems.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsHelmetScanItems.put("scanType", new TableInfo.Column("scanType", "TEXT", true, 0));
        _columnsHelmetScanItems.put("lat", new TableInfo.Column("lat", "REAL", false, 0));
        _columnsHelmetScanItems.put("lon", new TableInfo.Column("lon", "REAL", false, 0));
        _columnsHelmetScanItems.put("rssi", new TableInfo.Column("rssi", "INTEGER", true, 0));
        _columnsHelmetScanItems.put("txlevel", new TableInfo.Column("txlevel", "INTEGER", false, 0));
        _columnsHelmetScanItems.put("rssiFilter", new TableInfo.Column("rssiFilter", "INTEGER", true, 0));
        _columnsHelmetScanItems.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHelmetScanItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHelmetScanItems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHelmetScanItems = new TableInfo("helmetScanItems", _columnsHelmetScanItems, _foreignKeysHelmetScanItems, _indicesHelmetScanItems);
        final TableInfo _existingHelmetScanItems = TableInfo.read(_db, "helmetScanItems");
        // TableInfo.read describes the table as SQLite reports it. If a migration left, say, rssi
        // nullable, equals fails and the exception prints both the expected and found layouts.
        if (! _infoHelmetScanItems.equals(_existingHelmetScanItems)) {
          throw new IllegalStateException("Migration didn't properly handle helmetScanItems(com.weldevel.app.beaconscan.repo.model.ScannedDeviceDbItem).\n"
                  + " Expected:\n" + _infoHelmetScanItems + "\n"
                  + " Found:\n" + _existingHelmetScanItems);
        }
        // Same check for beaconScanItem, which has no macId, name, rssi or txlevel columns and so
        // lists 7 columns instead of 11.
        final HashMap<String, TableInfo.Column> _columnsBeaconScanItem = new HashMap<String, TableInfo.Column>(7);
        _columnsBeaconScanItem.put("scanId", new TableInfo.Column("scanId", "TEXT", true, 0));
        _columnsBeaconScanItem.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0));
        _columnsBeaconScanItem.put("scanType", new TableInfo.Column("scanType", "TEXT", true, 0));
        _columnsBeaconScanItem.put("lat", new TableInfo.Column("lat", "REAL", false, 0));
        _columnsBeaconScanItem.put("lon", new TableInfo.Column("lon", "REAL", false, 0));
        _columnsBeaconScanItem.put("rssiFilter", new TableInfo.Column("rssiFilter", "INTEGER", true, 0));
        _columnsBeaconScanItem.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBeaconScanItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBeaconScanItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBeaconScanItem = new TableInfo("beaconScanItem", _columnsBeaconScanItem, _foreignKeysBeaconScanItem, _indicesBeaconScanItem);
        final TableInfo _existingBeaconScanItem = TableInfo.read(_db, "beaconScanItem");
        if (! _infoBeaconScanItem.equals(_existingBeaconScanItem)) {
          throw new IllegalStateException("Migration didn't properly handle beaconScanItem(com.weldevel.app.beaconscan.repo.model.BeaconScanDbItem).\n"
                  + " Expected:\n" + _infoBeaconScanItem + "\n"
                  + " Found:\n" + _existingBeaconScanItem);
        }
      }
    }, "6e03c717f86d01ed1c707f43d26ec50b", "b27da8fe6b4fcf47e1a39c063b1aa36b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the factory in the supplied configuration, opened under the configured
    // database name with the RoomOpenHelper callback above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both table names are listed so that writes to either one notify observers.
    return new InvalidationTracker(this, "helmetScanItems","beaconScanItem");
  }

  @Override
  public void clearAllTables() {
    // The deletes and VACUUM block, so a call from the main thread is rejected before any work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `helmetScanItems`");
      _db.execSQL("DELETE FROM `beaconScanItem`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs even if a DELETE throws. In that case setTransactionSuccessful was
      // never reached, and ending the transaction rolls back both deletes.
      super.endTransaction();
      // A full WAL checkpoint copies logged pages into the main file before VACUUM rebuilds it.
      // The cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so when the caller still holds an outer
      // transaction the compaction step is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public com.weldevel.app.beaconscan.repo.ScannedDeviceDao scannedDevicesDao() {
    // Fast path without the lock. The synchronized block re-checks for null so two racing threads
    // never create two DAOs.
    if (_scannedDeviceDao != null) {
      return _scannedDeviceDao;
    } else {
      synchronized(this) {
        if(_scannedDeviceDao == null) {
          _scannedDeviceDao = new com.weldevel.app.beaconscan.repo.ScannedDeviceDaoImpl(this);
        }
        return _scannedDeviceDao;
      }
    }
  }
}
