/*
 * Room row for the user table: account, password, salt and saved storage, with a generated id.
 */
package com.zenrefen.xbcleaner.db;

import androidx.annotation.Keep;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Keep
@Entity(tableName = "user")
public class User {
  @PrimaryKey(autoGenerate = true)
  public long id;//标签
  public String account;//账号
  public String password;//密码
  //存储空间
  public long saveStorage;//省下来的存储空间
  public String salt;
}
