/*
 * Runs as a foreground service whose notification, tapped, opens BugFeedbackActivity. onCreate
 * makes the notification channel where the platform has channels, builds a low-priority
 * notification on that channel and promotes the service to the foreground with it.
 */
package com.zenrefen.xbcleaner.ui.activities.bugfeedbackactivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.zenrefen.xbcleaner.R;

public class AwakenBugFeedbackActivityService extends Service {
    public NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Both the channel and the builder use this id, so they must match for the notification to
        // appear under this channel.
        String channelId = "awaken_bug_feedback_notification";

        // Notification channels exist only from Android O on, so older versions skip channel
        // creation and rely on the builder's priority instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                channelId, "BUG信息通知", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("发生了Bug，会告知用户");
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(this, BugFeedbackActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        // The notification is dismissed once the user taps it.
        builder.setAutoCancel(true);
        builder.setContentTitle("检测到发生BUG");
        builder.setContentText("点击查看具体错误信息...");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        Notification notification = builder.build();

        //通知相关标志设置
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_FOREGROUND_SERVICE;

        // Passing the notification here keeps it shown while the service runs in the foreground.
        startForeground(2, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
