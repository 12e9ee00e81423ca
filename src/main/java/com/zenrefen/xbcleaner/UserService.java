/*
 * A Binder run as a Shizuku user service that executes command lines and returns their standard
 * output. onTransact hands every call to dispatchTransact. For the interface query it writes back
 * the descriptor. The destroy code and code 2 end the process. Code 3 reads a command string, runs
 * it through runShellCommand and writes back the output. The descriptor must be the same here, in
 * attachInterface and in the caller.
 */
package com.zenrefen.xbcleaner;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Keep;

import rikka.shizuku.ShizukuApiConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class UserService extends Binder implements IUserService {

   public static final int mode;

   static {
      mode = 0;
   }

   @Keep
   public UserService() {
      this.attachInterface(this, "com.zenrefen.xbcleaner.IUserService");
   }

   @Keep
   public UserService(Context context) {
      this.attachInterface(this, "com.zenrefen.xbcleaner.IUserService");
   }

   @Override
   public final IBinder asBinder() {
      return getThisBinder();
   }

   public final IBinder getThisBinder() {
      return this;
   }

   public final boolean dispatchTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
      java.lang.String descriptor = "com.zenrefen.xbcleaner.IUserService";
      switch (code) {
         case IBinder.INTERFACE_TRANSACTION: {
            reply.writeString(descriptor);
            return true;
         }
         case ShizukuApiConstants.USER_SERVICE_TRANSACTION_destroy: {
            data.enforceInterface(descriptor);
            // Ends the service process
            Log.e("TAG", "MyService destroy");
            System.exit(0);
            reply.writeNoException();
            return true;
         }
         case 2: {
            data.enforceInterface(descriptor);
            Log.e("TAG", "MyService destroy");
            System.exit(0);
            reply.writeNoException();
            return true;
         }
         case 3: {
            data.enforceInterface(descriptor);
            // The reply holds a no-exception marker followed by the output string, and the caller
            // must read it in that order.
            java.lang.String result = this.runShellCommand(data.readString());
            reply.writeNoException();
            reply.writeString(result);
            return true;
         }
      }
      return super.onTransact(code, data, reply, flags);
   }

   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      return dispatchTransact(code, data, reply, flags);
   }

   @Override
   public final String runShellCommand(String cmd) {
      StringBuffer resultBuffer = new StringBuffer();
      Process process = null;
      BufferedReader successReader;
      BufferedReader errorReader;
      try {
         // Runtime.exec with a single string splits it on whitespace and starts no shell, so
         // quotes, pipes and redirections reach the program as plain arguments.
         process = Runtime.getRuntime().exec(cmd, null, null);
         successReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
         errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
         // The error output is read alongside, so that a full error pipe cannot stop the command
         new Thread(() -> {
            try {
               while (errorReader.readLine() != null) {
               }
            } catch (Exception ignored) {
            }
         }).start();
         String lineStr;
         while ((lineStr = successReader.readLine()) != null) {
            // Every line, the last included, gets a newline after it, so output lines a and b come
            // back as a, newline, b, newline.
            resultBuffer.append(lineStr).append("\n");
         }
         while ((lineStr = errorReader.readLine()) != null) {
         }
         process.waitFor();
         while ((lineStr = successReader.readLine()) != null) {
            resultBuffer.append(lineStr).append("\n");
         }
         while ((lineStr = errorReader.readLine()) != null) {
         }
         successReader.close();
         errorReader.close();
      } catch (Exception ignored) {

      } finally {
         // Any exception is swallowed. A failed start returns an empty string, and a failure
         // mid-read returns what was read so far; the process is destroyed either way.
         if (process != null) {
            process.destroy();
         }
      }
      return resultBuffer.toString();
   }
}
