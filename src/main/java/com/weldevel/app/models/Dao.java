/*
 * Keeps notifications, the last trip's end record and the current booking in one local SQLite
 * database behind a single shared instance. setContexts must run before any other method, because
 * every call goes through the helper it creates. The tables are made the first time the database
 * is opened. The end-trip and booking tables each hold at most one row of JSON text, which is
 * replaced on every write and removed by its delete method.
 */
package com.weldevel.app.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.weldevel.app.models.db_tables.Notification;
import java.util.ArrayList;

/**
 * The app's local store: the notifications shown to the user, the last trip's end-of-trip record
 * (for rating it) and the current booking. One SQLite database for the whole app, opened in the
 * context given to {@link #setContexts}.
 */
public class Dao {
    /**
     * Created once when the class loads, and getInstance always returns this same object.
     */
    private static final Dao instance = new Dao();
    private SQLiteOpenHelper helper;

    public static Dao getInstance() {
        return instance;
    }

    public void setContexts(Context context) {
        // Version 1 with the three tables below. Opening the database later, not this constructor,
        // creates the file and runs onCreate.
        helper = new SQLiteOpenHelper(context, "weldevel.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The column order here fixes the cursor indexes that readNotificationData reads:
                // 0 is the message, 1 the time stamp and 2 the seen flag.
                db.execSQL("CREATE TABLE notifications (notify_msg TEXT, time_stamp TEXT, seen INTEGER)");
                db.execSQL("CREATE TABLE endtrip (data TEXT)");
                db.execSQL("CREATE TABLE booking (data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void instertInToNotificationTable(Notification notification) {
        ContentValues values = new ContentValues();
        values.put("notify_msg", notification.getNotify_msg());
        values.put("time_stamp", notification.getTime_stamp());
        values.put("seen", notification.getSeen());
        helper.getWritableDatabase().insert("notifications", null, values);
    }

    /** The stored notifications, newest first; null when there are none. */
    public ArrayList<Notification> readNotificationData() {
        ArrayList<Notification> list = new ArrayList<>();
        // Reads all columns in table order, newest insertion first by rowid. The try block closes
        // the cursor even if reading throws.
        try (Cursor cursor = helper.getReadableDatabase().query("notifications", null, null, null, null, null, "rowid DESC")) {
            while (cursor.moveToNext()) {
                list.add(new Notification(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
            }
        }
        return list.isEmpty() ? null : list;
    }

    public void instertInToEndTrip(String data) {
        replace("endtrip", data);
    }

    /** The last trip's end-of-trip record (JSON), or null when there is none to rate. */
    public String readEndTrip() {
        return read("endtrip");
    }

    public void deleteEndtrip() {
        helper.getWritableDatabase().delete("endtrip", null, null);
    }

    public void insertBooking(String data) {
        replace("booking", data);
    }

    /** The current booking's details (JSON), or null. */
    public String readBooking() {
        return read("booking");
    }

    public void deleteBooking() {
        helper.getWritableDatabase().delete("booking", null, null);
    }

    /**
     * Deletes every row before inserting, so the table keeps only the latest data string.
     */
    private void replace(String table, String data) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(table, null, null);
        ContentValues values = new ContentValues();
        values.put("data", data);
        db.insert(table, null, values);
    }

    private String read(String table) {
        // Reads the first row only, and an empty table gives null.
        try (Cursor cursor = helper.getReadableDatabase().query(table, new String[]{"data"}, null, null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
