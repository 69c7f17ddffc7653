package com.weldevel.app.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local store of notifications and trip records: one SQLite database for the whole app,
 * opened in the context given to {@link #setContexts}.
 */
public class Dao {
    private static final Dao instance = new Dao();
    private SQLiteOpenHelper helper;

    public static Dao getInstance() {
        return instance;
    }

    public void setContexts(Context context) {
        helper = new SQLiteOpenHelper(context, "weldevel.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }
}
