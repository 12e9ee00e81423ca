package com.zenrefen.xbcleaner.db;

import androidx.room.Dao;
import androidx.room.Insert;

@Dao
public interface AppDao {
    @Insert
    void insert(AppEntry entry);
}
