/*
 * Room database at schema version 4 whose only entity is ProfileDocument; getInstance() hands out
 * one shared instance.
 */
package com.weldevel.app.model;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.weldevel.app.profile.dao.ProfileDao;

@androidx.room.Database(entities = {com.weldevel.app.profile.model.ProfileDocument.class}, version = 4)
public abstract class WeldeVelDatabase extends RoomDatabase {
    private static WeldeVelDatabase instance;

    public static WeldeVelDatabase getInstance(Context context) {
        if (instance == null) {
            // With no migration path between versions, fallbackToDestructiveMigration makes Room
            // drop and recreate the tables, so stored profile documents are lost.
            instance = (WeldeVelDatabase) Room.databaseBuilder(context, WeldeVelDatabase.class, "metro_bikes_db_default").fallbackToDestructiveMigration().build();
        }
        return instance;
    }

    public abstract ProfileDao profileDao();
}
