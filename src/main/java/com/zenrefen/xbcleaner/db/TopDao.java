package com.zenrefen.xbcleaner.db;

import androidx.room.Dao;
import androidx.room.Insert;

@Dao
public interface TopDao {
    @Insert
    void insert(TopEntry entry);
}
