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
 * and the map checked in d() must stay in step.
 */
public final class WeldeVelDatabase_Impl extends WeldeVelDatabase {
    private volatile ProfileDao profileDao;

    @Override
    protected final SupportSQLiteOpenHelper b(DatabaseConfiguration configuration) {
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            // Creates the profileDocument table and stores the schema identity hash.
            @Override
            public final void b(SupportSQLiteDatabase db) {
                // Only uploadState may be null; documentType is the primary key, so each document
                // type has at most one row.
                db.c("CREATE TABLE IF NOT EXISTS `profileDocument` (`documentType` TEXT NOT NULL, `uploadState` TEXT, `uploadProgress` INTEGER NOT NULL, `imageUrl` TEXT NOT NULL, `reason` TEXT NOT NULL, PRIMARY KEY(`documentType`))");
                db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must equal the first hash passed to RoomOpenHelper below, or opening
                // fails the identity check.
                db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2896217291e7b2ad78b56fc962af1884')");
            }

            @Override
            public final void a(SupportSQLiteDatabase db) {
                db.c("DROP TABLE IF EXISTS `profileDocument`");
            }

            @Override
            protected final void a() {
                if (WeldeVelDatabase_Impl.this.c != null) {
                    int size = WeldeVelDatabase_Impl.this.c.size();
                    for (int i = 0; i < size; i++) {
                        WeldeVelDatabase_Impl.this.c.get(i);
                    }
                }
            }

            @Override
            public final void c(SupportSQLiteDatabase db) {
                WeldeVelDatabase_Impl.this.a = db;
                WeldeVelDatabase_Impl.this.internalInitInvalidationTracker(db);
                // Each registered callback receives the opened database; a null list means none
                // were registered.
                if (WeldeVelDatabase_Impl.this.c != null) {
                    int size = WeldeVelDatabase_Impl.this.c.size();
                    for (int i = 0; i < size; i++) {
                        WeldeVelDatabase_Impl.this.c.get(i).a(db);
                    }
                }
            }

            @Override
            public final void e(SupportSQLiteDatabase db) {
                // Drops the FTS sync triggers Room maintains, so they do not run against tables
                // while a migration changes them.
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Checks that the stored profileDocument table matches the expected schema.
            @Override
            protected final void d(SupportSQLiteDatabase db) {
                // Column arguments are name, affinity, NOT NULL flag and primary-key position;
                // only documentType has position 1. A mismatch with the stored table throws on
                // open.
                HashMap hashMap = new HashMap(5);
                hashMap.put("documentType", new TableInfo.Column("documentType", "TEXT", true, 1));
                hashMap.put("uploadState", new TableInfo.Column("uploadState", "TEXT", false, 0));
                hashMap.put("uploadProgress", new TableInfo.Column("uploadProgress", "INTEGER", true, 0));
                hashMap.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", true, 0));
                hashMap.put("reason", new TableInfo.Column("reason", "TEXT", true, 0));
                TableInfo expected = new TableInfo("profileDocument", hashMap, new HashSet(0), new HashSet(0));
                TableInfo existing = TableInfo.read(db, "profileDocument");
                if (!expected.equals(existing)) {
                    throw new IllegalStateException("Migration didn't properly handle profileDocument(com.weldevel.app.profile.model.ProfileDocument).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
            }
        }, "2896217291e7b2ad78b56fc962af1884", "6e4f0b68a23c2b88821f0a4400238744");
        return configuration.a.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.b).name(configuration.c).callback(openHelper).build());
    }

    @Override
    protected final InvalidationTracker c() {
        // Both maps are empty because there are no FTS shadow tables or views; only
        // profileDocument is observed.
        HashMap shadowTables = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        return new InvalidationTracker(this, shadowTables, viewTables, "profileDocument");
    }

    // Deletes all rows, then checkpoints the WAL and vacuums when no transaction is open.
    @Override
    public final void d() {
        super.f();
        SupportSQLiteDatabase db = super.b().a();
        try {
            super.h();
            db.c("DELETE FROM `profileDocument`");
            super.k();
        } finally {
            // This block runs whether or not the DELETE throws, so the checkpoint and vacuum
            // follow every attempt.
            super.i();
            db.b("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.d()) {
                db.c("VACUUM");
            }
        }
    }

    @Override
    public final ProfileDao profileDao() {
        ProfileDao profileDao2;
        // Double-checked locking: the volatile field makes the unlocked read safe, and the lock
        // ensures only one ProfileDao_Impl is created.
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
