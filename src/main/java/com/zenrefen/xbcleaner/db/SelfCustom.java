/*
 * Room row for selfcustom: an absolute directory path to clean, with the account from Preferences
 * taken when the object is created.
 */
package com.zenrefen.xbcleaner.db;

import androidx.annotation.Keep;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import app.main.storage.Preferences;

@Keep
@Entity(tableName = "selfcustom")
public class SelfCustom {
   @PrimaryKey(autoGenerate = true)
   public long id;//标签

   public String filepath;//清理磁盘目录的绝对路径

   public int type = 1;

   public boolean sync = false;//是否同步

   public String account = Preferences.getAccount();//记录入库时的用户帐号

   public SelfCustom(String filepath) {
      this.filepath = filepath;
   }

   @Ignore
   public SelfCustom(String filepath, boolean sync) {
      this.filepath = filepath;
      this.sync = sync;
   }
}
