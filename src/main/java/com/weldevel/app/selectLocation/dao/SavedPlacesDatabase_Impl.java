/*
 * Room database implementation for a single selectedLocations table of saved places.
 * createOpenHelper supplies the version 3 schema, which covers creating and dropping the table,
 * running registered callbacks on create and open, and checking after a migration that the table
 * still has the expected columns. The open callback stores the database and starts the
 * invalidation tracker, which watches selectedLocations so observers learn of changes.
 * clearAllTables empties the table and compacts the file, and getPlacesDao lazily creates one
 * shared DAO.
 */
package com.weldevel.app.selectLocation.dao;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class SavedPlacesDatabase_Impl extends SavedPlacesDatabase {
    /**
     * Volatile, so a DAO published by one thread is seen fully built by others on the lock-free
     * fast path.
     */
    private volatile SavedPlacesDao placesDao;

    @Override
    protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // place_id is the primary key, so two saved places cannot share an id; lat, lng
                // and timestamp may be NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `selectedLocations` (`first_name` TEXT NOT NULL, `secondary_name` TEXT NOT NULL, `place_id` TEXT NOT NULL, `lat` REAL, `lng` REAL, `timestamp` INTEGER, PRIMARY KEY(`place_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row holding the identity hash that
                // RoomOpenHelper compares on later opens to detect a schema mismatch.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d06790f0c78ae7e77508b9490fb89442\")");
            }

            @Override
            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // Only the data table is dropped; room_master_table is left in place.
                db.execSQL("DROP TABLE IF EXISTS `selectedLocations`");
            }

            @Override
            protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
                if (SavedPlacesDatabase_Impl.this.mCallbacks != null) {
                    int size = SavedPlacesDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        SavedPlacesDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // The database is stored before the tracker starts and before callbacks run, so
                // both can rely on mDatabase being set.
                SavedPlacesDatabase_Impl.this.mDatabase = db;
                SavedPlacesDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (SavedPlacesDatabase_Impl.this.mCallbacks != null) {
                    int size = SavedPlacesDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        SavedPlacesDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            // Verifies that the on-disk table matches the expected schema
            @Override
            protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase db) {
                HashMap hashMap = new HashMap(6);
                hashMap.put("first_name", new androidx.room.util.TableInfo.Column("first_name", "TEXT", true, 0));
                hashMap.put("secondary_name", new androidx.room.util.TableInfo.Column("secondary_name", "TEXT", true, 0));
                // The last argument is the primary-key position: 1 for place_id as the only key
                // column, and 0 for columns outside the key.
                hashMap.put("place_id", new androidx.room.util.TableInfo.Column("place_id", "TEXT", true, 1));
                hashMap.put("lat", new androidx.room.util.TableInfo.Column("lat", "REAL", false, 0));
                hashMap.put("lng", new androidx.room.util.TableInfo.Column("lng", "REAL", false, 0));
                hashMap.put("timestamp", new androidx.room.util.TableInfo.Column("timestamp", "INTEGER", false, 0));
                // The two empty sets mean the table is expected to have no foreign keys and no
                // indices.
                androidx.room.util.TableInfo expected = new androidx.room.util.TableInfo("selectedLocations", hashMap, new HashSet(0), new HashSet(0));
                androidx.room.util.TableInfo existing = androidx.room.util.TableInfo.read(db, "selectedLocations");
                if (!expected.equals(existing)) {
                    throw new IllegalStateException("Migration didn't properly handle selectedLocations(com.weldevel.app.model.SelectLocationPlace).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
            }
        }, "d06790f0c78ae7e77508b9490fb89442", "96f8e04f1294d152abce92c81c783d16");
        // The helper is built with the configured database name and the RoomOpenHelper as its
        // callback, and the configured factory creates the actual SQLite helper.
        androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration configuration = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openHelper).build();
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Registers selectedLocations as the only table whose changes are tracked.
        return new InvalidationTracker(this, "selectedLocations");
    }

    // Deletes all saved places and compacts the database file
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the database allows main-thread queries.
        super.assertNotMainThread();
        androidx.sqlite.db.SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete sits inside try so that super.endTransaction() still runs when it throws.
            super.beginTransaction();
            db.execSQL("DELETE FROM `selectedLocations`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint moves logged changes into the main file before compaction, and
            // the returned cursor is closed straight away.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SavedPlacesDao getPlacesDao() {
        SavedPlacesDao savedPlacesDao;
        // The fast path reads the field without locking; the synchronized block then re-checks, so
        // only one DAO is ever created.
        if (this.placesDao != null) {
            return this.placesDao;
        }
        synchronized (this) {
            if (this.placesDao == null) {
                this.placesDao = new SavedPlacesDaoImpl(this);
            }
            savedPlacesDao = this.placesDao;
        }
        return savedPlacesDao;
    }

}
