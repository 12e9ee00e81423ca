package com.zenrefen.xbcleaner;

import android.os.IInterface;

/**
 * The Shizuku user service's interface (descriptor "com.zenrefen.xbcleaner.IUserService"): transaction 3
 * runs a shell command, 2 (exit) and Shizuku's destroy code 16777115 end the service's process.
 */
public interface IUserService extends IInterface {

    String runShellCommand(String cmd);
}
