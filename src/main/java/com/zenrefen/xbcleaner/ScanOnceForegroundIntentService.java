package com.zenrefen.xbcleaner;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import compat.NotificationBuilder;
import compat.PermissionChecker;

import core.AppData;

import scan.ScanRunnable;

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
        String notificationChannelId = "scan_notification";
        String titleText = "维护数据";
        String sentence = "正在扫描更新应用内部数据";
        NotificationBuilder mBuilder = new NotificationBuilder(this, notificationChannelId);
        mBuilder.title = NotificationBuilder.limitLength(titleText);
        mBuilder.text = NotificationBuilder.limitLength(sentence);
        mBuilder.notification.icon = R.mipmap.ic_launcher;
        mBuilder.priority = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.visibility = 1;
        }
        Notification notib = mBuilder.build();
        notib.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(3, notib);

        AppData storageData = App.storageData;
        if (!AppData.isLimitedAccess(this) || AppData.limitedScanEnabled) {
            if (PermissionChecker.check(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                storageData.startScan();
                storageData.listener = new ScanRunnable(this, 13, storageData);
                try {
                    storageData.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public ScanOnceForegroundIntentService() {
        super("ScanOnceForegroundIntentService");
    }
}
