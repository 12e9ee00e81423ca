/*
 * Runs one file scan behind a foreground notification. onHandleIntent runs on the IntentService
 * worker thread: on Android O and later it registers a low-importance channel, then shows the
 * notification under id 3. It scans only when full access is present or limited scanning is
 * enabled, and storage read permission is granted. In that case it starts FileStore's scan and
 * blocks on the FileStore class monitor until the scan listener wakes it. The work ends when
 * onHandleIntent returns, so the wait keeps the foreground service running for the whole scan.
 */
package com.zenrefen.xbcleaner;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.filebrowser.FileStore;

public class ScanOnceForegroundIntentService extends IntentService {

    public NotificationManager mNotificationManager;

    @Override
    public final void onHandleIntent(Intent intent) {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String notificationChannelId = "scan_notification";
            String notificationChannelName = "后台扫描通知";
            NotificationChannel mChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription("如果出现说明正在执行后台扫描操作，请不要关闭此通知，后台扫描将会极大的提升应用数据的稳定性");
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // Must match the channel id created above.
        String notificationChannelId = "scan_notification";
        String titleText = "维护数据";
        String sentence = "正在扫描更新应用内部数据";
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, notificationChannelId);
        mBuilder.setContentTitle(titleText);
        mBuilder.setContentText(sentence);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(3, notification);

        final Class<FileStore> monitor = FileStore.class;
        if (!FileStore.isLimitedAccess(this) || FileStore.limitedScanEnabled) {
            // Without the permission nothing is scanned and the method returns at once. The
            // listener assigned next replaces whatever FileStore.scanListener held, including the
            // broadcast listener that ScheduleScanService installs.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                // The listener is set before the scan starts, and the scan starts while this thread
                // holds the monitor, so its notify cannot come before the wait.
                FileStore.scanListener = () -> {
                    synchronized (monitor) {
                        monitor.notifyAll();
                    }
                };
                synchronized (monitor) {
                    FileStore.startScan();
                    try {
                        // wait() releases the monitor, which the listener must enter before it can
                        // call notifyAll. An interrupt ends the wait, so the method may return
                        // before the scan is done.
                        monitor.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public ScanOnceForegroundIntentService() {
        super("ScanOnceForegroundIntentService");
    }
}
