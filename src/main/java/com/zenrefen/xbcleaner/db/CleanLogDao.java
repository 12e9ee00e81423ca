package com.zenrefen.xbcleaner.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

/** The clean log (table cleanlog): one row per clean, the bytes it freed. */
@Dao
public interface CleanLogDao {
    @Insert
    void insert(CleanBytesLog log);

    /** Bytes cleaned from the time {@code from} (ms) on, e.g. since midnight for today's sum. */
    @Query("SELECT IFNULL(SUM(clean), 0) FROM cleanlog WHERE time >= :from")
    long sumCleanSince(long from);

    /** Bytes cleaned in all. */
    @Query("SELECT IFNULL(SUM(clean), 0) FROM cleanlog")
    long sumClean();
}
