/*
 * Builds the SQLite storage for FuelUploads, which has one table. createOpenHelper() wraps a
 * RoomOpenHelper delegate that creates, drops and validates that table. The platform open helper
 * calls that delegate on create, open and migrate. onOpen() stores the open database and starts
 * the invalidation tracker before the registered callbacks run. clearAllTables() and fuelDao()
 * both use the helper that this method produces.
 */
package com.weldevel.app.fuel;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room database holding only the FuelUploads table at schema version 1; the CREATE statement and
 * the column map checked in validateMigration() must describe the same table.
 */
public final class FuelDatabase_Impl extends FuelDatabase {
    /**
     * Written once under the lock in fuelDao() and read without it on the fast path, so it is
     * volatile; otherwise a thread could see a half-built FuelDao_Impl.
     */
    private volatile FuelDao fuelDao;

    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's version 1 is the schema version. The first hash passed after the delegate
        // must equal the one inserted into room_master_table in createAllTables(), since Room
        // compares the two when it opens the file.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            // Creates the FuelUploads table and stores the schema identity hash.
            @Override
            public final void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `FuelUploads` (`uploadId` TEXT NOT NULL, `bookingId` TEXT NOT NULL, `imageUrl` TEXT, `statusInt` INTEGER, PRIMARY KEY(`uploadId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // A fixed id with INSERT OR REPLACE means room_master_table always holds a single
                // hash row, even if this runs again.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c52129cdfc436ca44f7896eb5905d9c8\")");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase db) {
                // Only FuelUploads is dropped; room_master_table stays and is overwritten on the
                // next createAllTables().
                db.execSQL("DROP TABLE IF EXISTS `FuelUploads`");
            }

            @Override
            protected final void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // mCallbacks is null when no callback was added, so the loop is skipped rather
                // than throwing.
                if (FuelDatabase_Impl.this.mCallbacks != null) {
                    int size = FuelDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        FuelDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase db) {
                // The database is stored and the tracker set up before callbacks run, so a
                // callback that queries through this database finds it ready.
                FuelDatabase_Impl.this.mDatabase = db;
                FuelDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (FuelDatabase_Impl.this.mCallbacks != null) {
                    int size = FuelDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        FuelDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            // Checks that the stored FuelUploads table matches the expected schema.
            @Override
            protected final void validateMigration(SupportSQLiteDatabase db) {
                HashMap hashMap = new HashMap(4);
                // The arguments are name, declared type, not-null flag and primary key position.
                // uploadId is key column 1, and 0 marks a column outside the key.
                hashMap.put("uploadId", new TableInfo.Column("uploadId", "TEXT", true, 1));
                hashMap.put("bookingId", new TableInfo.Column("bookingId", "TEXT", true, 0));
                hashMap.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0));
                hashMap.put("statusInt", new TableInfo.Column("statusInt", "INTEGER", false, 0));
                // The two empty sets mean no foreign keys and no indices are expected; an index on
                // the stored table would make equals() fail.
                TableInfo expected = new TableInfo("FuelUploads", hashMap, new HashSet(0), new HashSet(0));
                TableInfo existing = TableInfo.read(db, "FuelUploads");
                // For example, a stored table missing statusInt, or one where bookingId is
                // nullable, differs here and opening fails with both descriptions in the message.
                if (!expected.equals(existing)) {
                    throw new IllegalStateException("Migration didn't properly handle FuelUploads(com.weldevel.app.fuel.FuelUpload).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
            }
        }, "c52129cdfc436ca44f7896eb5905d9c8", "eb5d99239f36f58ec2d2edd1b133996a");
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build());
    }

    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        // Only FuelUploads is observed, so queries watching any other table name get no change
        // notices.
        return new InvalidationTracker(this, "FuelUploads");
    }

    // Deletes all rows, then checkpoints the WAL and vacuums when no transaction is open.
    @Override
    public final void clearAllTables() {
        // Room throws here when called on the main thread unless main-thread queries were allowed.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `FuelUploads`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs in finally, so it runs even if the delete failed. VACUUM is skipped while
            // an outer transaction is still open, because SQLite rejects it inside one.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final FuelDao fuelDao() {
        FuelDao fuelDao2;
        // The fast path skips the lock. The second null check inside synchronized stops two
        // threads from each building a FuelDao_Impl.
        if (this.fuelDao != null) {
            return this.fuelDao;
        }
        synchronized (this) {
            if (this.fuelDao == null) {
                this.fuelDao = new FuelDao_Impl(this);
            }
            fuelDao2 = this.fuelDao;
        }
        return fuelDao2;
    }
}
