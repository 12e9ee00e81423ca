/*
 * Room database app.db holding the SelfCustom, User and CleanBytesLog tables, built lazily from
 * App.appContext as one shared instance.
 */
package com.zenrefen.xbcleaner.db;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.zenrefen.xbcleaner.App;

/**
 * Changing an entity's columns needs a version bump, and with no migration on the builder Room
 * then refuses to open the old file.
 */
@Database(entities = {SelfCustom.class, User.class, CleanBytesLog.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract UserDao getUserDao();

    public abstract AppDao getAppDao();

    public abstract TopDao getTopDao();

    public abstract CleanLogDao cleanBytesLogDao();

    /**
     * 单例模式构造AppDatabase
     * @return AppDatabase
     */
    public static volatile AppDatabase INSTANCE;
    public static AppDatabase getInstance() {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(App.appContext, AppDatabase.class, "app.db").build();
                }
            }
        }
        return INSTANCE;
    }
}
