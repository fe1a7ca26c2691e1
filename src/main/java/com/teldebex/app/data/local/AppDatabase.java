package com.teldebex.app.data.local;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = CapturedEventEntity.class, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;
    private static Context owner;

    public abstract CapturedEventDao dao();

    /** One database for the application that asks for it. */
    public static synchronized AppDatabase get(Context context) {
        Context app = context.getApplicationContext();
        if (owner != app) {
            instance = Room.databaseBuilder(app, AppDatabase.class, "captured_events.db").build();
            owner = app;
        }
        return instance;
    }
}
