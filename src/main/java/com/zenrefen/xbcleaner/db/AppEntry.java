package com.zenrefen.xbcleaner.db;

import androidx.annotation.Keep;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Table app (its entity class was lost; the table name is the tracker's): one app by package name. */
@Keep
@Entity(tableName = "app")
public class AppEntry {
   @PrimaryKey(autoGenerate = true)
   public long id;

   public String packageName;
}
