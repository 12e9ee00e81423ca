package com.zenrefen.xbcleaner.db;

import androidx.room.Dao;
import androidx.room.Insert;

@Dao
public interface UserDao {
    @Insert
    void insert(User entry);
}
