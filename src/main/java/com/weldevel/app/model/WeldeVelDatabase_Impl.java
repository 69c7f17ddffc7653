/*
 * Builds the SQLite storage for profileDocument, which is one table at version 4.
 * createOpenHelper() hands Room a delegate that creates, drops, validates and prepares the table
 * before migration. The platform open helper drives that delegate. On open, the database is stored
 * and the invalidation tracker started before user callbacks run. profileDao() and
 * clearAllTables() work through the resulting helper.
 */
package com.weldevel.app.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.weldevel.app.profile.dao.ProfileDao;
import com.weldevel.app.profile.dao.ProfileDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room database holding only the profileDocument table at schema version 4; the CREATE statement
 * and the map checked in validateMigration() must stay in step.
 */
public final class WeldeVelDatabase_Impl extends WeldeVelDatabase {
    /**
     * Volatile so the DAO set inside the lock in profileDao() is seen whole by threads that read
     * it without locking.
     */
    private volatile ProfileDao profileDao;

    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 4 must match the version on the WeldeVelDatabase annotation. The first hash
        // after the delegate must equal the value stored in room_master_table.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            // Creates the profileDocument table and stores the schema identity hash.
            @Override
            public final void createAllTables(SupportSQLiteDatabase db) {
                // documentType is the primary key, so each document type has at most one row.
                // uploadProgress, imageUrl and reason are NOT NULL, while uploadState may be null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `profileDocument` (`documentType` TEXT NOT NULL, `uploadState` TEXT, `uploadProgress` INTEGER NOT NULL, `imageUrl` TEXT NOT NULL, `reason` TEXT NOT NULL, PRIMARY KEY(`documentType`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // A fixed id with INSERT OR REPLACE keeps one hash row however often tables are
                // created.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2896217291e7b2ad78b56fc962af1884')");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase db) {
                // room_master_table is left in place; createAllTables() replaces its row later.
                db.execSQL("DROP TABLE IF EXISTS `profileDocument`");
            }

            @Override
            protected final void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // A null callback list is allowed and simply skips notification.
                if (WeldeVelDatabase_Impl.this.mCallbacks != null) {
                    int size = WeldeVelDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        WeldeVelDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase db) {
                // This is set before the tracker and callbacks, so both can use the open database.
                WeldeVelDatabase_Impl.this.mDatabase = db;
                WeldeVelDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (WeldeVelDatabase_Impl.this.mCallbacks != null) {
                    int size = WeldeVelDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        WeldeVelDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public final void onPreMigrate(SupportSQLiteDatabase db) {
                // Room removes its FTS sync triggers before migrating so they do not fire while
                // tables change.
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Checks that the stored profileDocument table matches the expected schema.
            @Override
            protected final void validateMigration(SupportSQLiteDatabase db) {
                HashMap hashMap = new HashMap(5);
                // The fields are name, type, not-null flag and key position. documentType is key
                // column 1, and 0 means the column is outside the key.
                hashMap.put("documentType", new TableInfo.Column("documentType", "TEXT", true, 1));
                hashMap.put("uploadState", new TableInfo.Column("uploadState", "TEXT", false, 0));
                hashMap.put("uploadProgress", new TableInfo.Column("uploadProgress", "INTEGER", true, 0));
                hashMap.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", true, 0));
                hashMap.put("reason", new TableInfo.Column("reason", "TEXT", true, 0));
                // Empty sets mean no foreign keys or indices, so an extra index on the stored
                // table counts as a mismatch.
                TableInfo expected = new TableInfo("profileDocument", hashMap, new HashSet(0), new HashSet(0));
                TableInfo existing = TableInfo.read(db, "profileDocument");
                // For example, a stored table whose uploadProgress allows null differs here, and
                // opening throws with both layouts.
                if (!expected.equals(existing)) {
                    throw new IllegalStateException("Migration didn't properly handle profileDocument(com.weldevel.app.profile.model.ProfileDocument).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
            }
        }, "2896217291e7b2ad78b56fc962af1884", "6e4f0b68a23c2b88821f0a4400238744");
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build());
    }

    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because there are no FTS shadow tables or views; only
        // profileDocument is observed.
        HashMap shadowTables = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        return new InvalidationTracker(this, shadowTables, viewTables, "profileDocument");
    }

    // Deletes all rows, then checkpoints the WAL and vacuums when no transaction is open.
    @Override
    public final void clearAllTables() {
        // Room throws when this runs on the main thread unless main-thread queries are enabled.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `profileDocument`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint runs in finally even after a failed delete. VACUUM runs only outside
            // a transaction, which SQLite requires.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final ProfileDao profileDao() {
        ProfileDao profileDao2;
        // The lock-free read serves every call after the first. The check inside synchronized
        // ensures a single ProfileDao_Impl is built.
        if (this.profileDao != null) {
            return this.profileDao;
        }
        synchronized (this) {
            if (this.profileDao == null) {
                this.profileDao = new ProfileDao_Impl(this);
            }
            profileDao2 = this.profileDao;
        }
        return profileDao2;
    }
}
