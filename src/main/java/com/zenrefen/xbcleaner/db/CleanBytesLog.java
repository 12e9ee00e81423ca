/*
 * Room row for the cleanlog table: one deleted file's deletion time and indexed size; an id of 0
 * lets Room assign the key.
 */
package com.zenrefen.xbcleaner.db;

import androidx.annotation.Keep;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Keep
@Entity(tableName = "cleanlog")
public class CleanBytesLog {

   @PrimaryKey(autoGenerate = true)
   public long id;//标签

   public long time;//清理时的系统时间

   public long clean;//清理的字节数

   public boolean sync = false;//是否同步

   public CleanBytesLog(long time,long clean) {
      this.clean = clean;
      this.time = time;
   }

}
