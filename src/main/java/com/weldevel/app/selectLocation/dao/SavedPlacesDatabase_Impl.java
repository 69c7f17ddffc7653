package com.weldevel.app.selectLocation.dao;

import androidx.room.g;
import androidx.room.l;

import java.util.HashMap;
import java.util.HashSet;

public final class SavedPlacesDatabase_Impl extends SavedPlacesDatabase {
    private volatile SavedPlacesDao placesDao;

    @Override
    protected androidx.sqlite.db.c_2 b(androidx.room.a_2 config) {
        l openHelper = new l(config, new l.a_2(3) {
            @Override
            public void b(androidx.sqlite.db.b_2 db) {
                // place_id is the primary key, so a place is stored once per id. lat, lng and
                // timestamp may be null. IF NOT EXISTS leaves an existing table as it is.
                db.c("CREATE TABLE IF NOT EXISTS `selectedLocations` (`first_name` TEXT NOT NULL, `secondary_name` TEXT NOT NULL, `place_id` TEXT NOT NULL, `lat` REAL, `lng` REAL, `timestamp` INTEGER, PRIMARY KEY(`place_id`))");
                db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // OR REPLACE keeps a single row with id 42. The stored hash must equal the first
                // hash passed to the helper, so schema changes must update both together.
                db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d06790f0c78ae7e77508b9490fb89442\")");
            }

            @Override
            public void a(androidx.sqlite.db.b_2 db) {
                // Dropping the table discards every saved place.
                db.c("DROP TABLE IF EXISTS `selectedLocations`");
            }

            @Override
            protected void a() {
                if (SavedPlacesDatabase_Impl.this.c != null) {
                    int size = SavedPlacesDatabase_Impl.this.c.size();
                    for (int i = 0; i < size; i++) {
                        SavedPlacesDatabase_Impl.this.c.get(i);
                    }
                }
            }

            @Override
            public void c(androidx.sqlite.db.b_2 db) {
                SavedPlacesDatabase_Impl.this.a = db;
                SavedPlacesDatabase_Impl.this.a(db);
                if (SavedPlacesDatabase_Impl.this.c != null) {
                    int size = SavedPlacesDatabase_Impl.this.c.size();
                    for (int i = 0; i < size; i++) {
                        SavedPlacesDatabase_Impl.this.c.get(i).a(db);
                    }
                }
            }

            // Verifies that the on-disk table matches the expected schema
            @Override
            protected void d(androidx.sqlite.db.b_2 db) {
                // These six entries must match the CREATE TABLE statement column for column. Any
                // difference makes the check below fail on every open.
                HashMap hashMap = new HashMap(6);
                hashMap.put("first_name", new androidx.room.b.d.a_2("first_name", "TEXT", true, 0));
                hashMap.put("secondary_name", new androidx.room.b.d.a_2("secondary_name", "TEXT", true, 0));
                hashMap.put("place_id", new androidx.room.b.d.a_2("place_id", "TEXT", true, 1));
                hashMap.put("lat", new androidx.room.b.d.a_2("lat", "REAL", false, 0));
                hashMap.put("lng", new androidx.room.b.d.a_2("lng", "REAL", false, 0));
                hashMap.put("timestamp", new androidx.room.b.d.a_2("timestamp", "INTEGER", false, 0));
                androidx.room.b.d expected = new androidx.room.b.d("selectedLocations", hashMap, new HashSet(0), new HashSet(0));
                androidx.room.b.d existing = androidx.room.b.d.a(db, "selectedLocations");
                // A mismatched on-disk table stops the open with both layouts in the message,
                // instead of reading columns that differ from the model.
                if (!expected.equals(existing)) {
                    throw new IllegalStateException("Migration didn't properly handle selectedLocations(com.weldevel.app.model.SelectLocationPlace).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
            }
        }, "d06790f0c78ae7e77508b9490fb89442", "96f8e04f1294d152abce92c81c783d16");
        androidx.sqlite.db.c_2.b_2 configuration = androidx.sqlite.db.c_2.b_2.a(config.b).a(config.c).a(openHelper).a();
        return config.a.a(configuration);
    }

    @Override
    protected g c() {
        return new g(this, "selectedLocations");
    }

    // Deletes all saved places and compacts the database file
    @Override
    public void d() {
        super.f();
        androidx.sqlite.db.b_2 db = super.b().a();
        try {
            // The delete sits inside try so that super.i() still runs when it throws.
            super.h();
            db.c("DELETE FROM `selectedLocations`");
            super.k();
        } finally {
            super.i();
            // The checkpoint and VACUUM run only after the transaction has ended, since SQLite
            // refuses VACUUM inside an open transaction. The checkpoint cursor is closed at once.
            db.b("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.d()) {
                db.c("VACUUM");
            }
        }
    }

    @Override
    public SavedPlacesDao getPlacesDao() {
        SavedPlacesDao savedPlacesDao;
        // Double-checked locking: the unlocked read skips synchronization once the field is set,
        // and the locked recheck ensures only one SavedPlacesDaoImpl is created. volatile makes
        // the stored instance visible to other threads.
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
