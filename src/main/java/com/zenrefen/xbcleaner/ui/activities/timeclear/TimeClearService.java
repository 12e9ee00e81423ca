/*
 * Runs the timed clean as an IntentService, so each intent is handled on the service's worker
 * thread. The handler posts a foreground notification and calls TaskPreparer.prepare. It then
 * deletes each existing entry of FileStore.userDefinedPaths, removing directories recursively, and
 * finally drops the notification. The loop reads the path list as it stands after prepare returns.
 */
package com.zenrefen.xbcleaner.ui.activities.timeclear;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenrefen.xbcleaner.R;

import java.io.File;

import app.filebrowser.FileStore;
import app.main.storage.FileUtils;

public class TimeClearService extends IntentService {

    public NotificationManager notificationManager;

    public TimeClearService() {
        super("TimeClearService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Creating a channel again with an id that already exists does not add a second one, so
        // running this on every intent is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {     //Android版本号大于等于8.0时需要创建渠道
            NotificationChannel channel =
                    new NotificationChannel("clear_notification",
                    "定时清理通知", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(
                    "用于显示正在清理用户指定的文件，" +
                            "请不要关闭此通知"/*显示在通知设置里面*/);
            //将通知渠道注册到通知管理器
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification = new NotificationCompat.Builder(
                //创建通知的Builder对象
                TimeClearService.this,
                "clear_notification")
                .setContentTitle("定时清理")
                .setContentText("正在清理用户选择的文件们...")//通知内容
                .setSmallIcon(R.mipmap.ic_launcher)//通知的小图标
                .setColor(Color.WHITE)//会影响通知小图标的背景色，大于5.0有效
                .setPriority(android.os.Build.VERSION.SDK_INT < 21 ?
                        NotificationCompat.PRIORITY_DEFAULT : NotificationCompat.PRIORITY_HIGH)
                .build();
        // FLAG_ONLY_ALERT_ONCE keeps later posts under the same id from sounding or vibrating
        // again.
        notification.flags = notification.flags | Notification.FLAG_ONLY_ALERT_ONCE |
                Notification.FLAG_FOREGROUND_SERVICE;
        // This comes before any deletion, so the whole loop runs while the service is in the
        // foreground.
        startForeground(1, notification);


        TaskPreparer.prepare();  //用于清理的准备工作
        for (String path : FileStore.userDefinedPaths) {
            File file = new File(path);
            // Paths that no longer exist are skipped, so a missing entry does not reach the delete
            // calls.
            if (file.exists()){
                if (file.isDirectory())
                    FileUtils.deleteRecursively(file);
                else
                    FileUtils.deleteFile(file);
            }
        }

        // Passing true also removes the notification. The IntentService stops itself once it has
        // no intents left.
        stopForeground(true);
    }
}
