/*
 * Runs as a foreground service whose visible effect is a low-priority notification that opens
 * BugFeedbackActivity when tapped. All setup happens in onCreate: it creates the notification
 * channel on Android 8.0 and later, builds the notification on that channel, keeps the manager and
 * builder in public fields, and promotes the service to the foreground with it.
 */
package com.zenrefen.xbcleaner.ui.bugfeedbackactivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.zenrefen.xbcleaner.R;

import androidx.core.app.NotificationCompat;

public class AwakenBugFeedbackActivityService extends Service {

    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;

    @Override
    public void onCreate() {
        super.onCreate();

        this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; on older releases NotificationCompat ignores the
        // builder's channel id and the priority set below applies instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id must match the one given to the builder below.
            NotificationChannel channel = new NotificationChannel("awaken_bug_feedback_notification",
                    "BUG信息通知",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("发生了Bug，会告知用户");
            this.notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(this, BugFeedbackActivity.class);
        // The intent carries no extras; BugFeedbackActivity finds the log through the path stored
        // in Preferences.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "awaken_bug_feedback_notification");
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentTitle("检测到发生BUG");
        notificationBuilder.setContentText("点击查看具体错误信息...");
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);

        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);

        // The field holds this same builder object, so the visibility set below applies to it too.
        this.notificationBuilder = notificationBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        Notification notification = notificationBuilder.build();
        // FLAG_ONLY_ALERT_ONCE keeps later updates of this notification silent;
        // FLAG_FOREGROUND_SERVICE marks it as tied to a running foreground service.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

        // Id 22 identifies the notification; a later notify with the same id replaces it.
        this.startForeground(22, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported: any bind request reaching here throws, so the service works
        // only as a started service.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
