package com.zenrefen.xbcleaner.db;

import androidx.annotation.Keep;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Table top (its entity class was lost; the table name is the tracker's): one path pinned to the top. */
@Keep
@Entity(tableName = "top")
public class TopEntry {
   @PrimaryKey(autoGenerate = true)
   public long id;

   public String filepath;
}
