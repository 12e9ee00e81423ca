/*
 * A Room DAO interface with no declared queries, inserts or other methods.
 */
package com.zenrefen.xbcleaner.db;

import androidx.room.Dao;

@Dao
public interface TopDao {
}
