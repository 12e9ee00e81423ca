/*
 * Runs the scheduled clean as a foreground IntentService. On its worker thread it creates a
 * low-importance notification channel on Android O and later, posts a notification through
 * startForeground, and reads the saved set of user-defined paths from app-private storage. It then
 * deletes each path that still exists, directories recursively and files singly. The notification
 * is dropped with stopForeground once the loop ends or the read fails.
 */
package com.zenrefen.xbcleaner.ui.timeclear;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenrefen.xbcleaner.R;

import app.filebrowser.FileStore;
import app.main.storage.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Set;

public class TimeClearService extends IntentService {
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;

    public TimeClearService() {
        // The name labels the worker thread that IntentService creates for onHandleIntent.
        super("TimeClearService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // Channels exist from API 26 onward, and calling createNotificationChannel again on later
        // runs with the same ID does not create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel("clear_notification",
                    "定时清理通知", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("用于显示正在清理用户指定的文件，请不要关闭此通知");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationBuilder = new NotificationCompat.Builder(this,"clear_notification");
        notificationBuilder.setContentTitle("定时清理");
        notificationBuilder.setContentText("正在清理用户选择的文件们...");
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        final Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        // startForeground has to come early because the boot receiver starts this service with
        // startForegroundService on API 26 and later.
        startForeground(20,notification);

        // Delete every file the user marked for scheduled cleaning
        try {
            ObjectInputStream input = new ObjectInputStream(openFileInput("user_defined_clear_files"));
            // This replaces FileStore.userDefinedPaths with the saved set. If the read fails, nothing
            // is deleted.
            FileStore.userDefinedPaths = (Set<String>) input.readObject();
            input.close();

            for (String path:FileStore.userDefinedPaths){
                File file = new File(path);
                if (!file.exists()){
                    continue;
                }
                if (file.isDirectory()){
                    FileUtils.deleteRecursively(file);
                }else {
                    FileUtils.deleteFile(file);
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Passing true removes the notification as well, and IntentService then stops itself after
        // onHandleIntent returns.
        stopForeground(true);
    }
}
