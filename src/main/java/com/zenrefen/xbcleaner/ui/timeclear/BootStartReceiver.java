package com.zenrefen.xbcleaner.ui.timeclear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.main.storage.Preferences;

import java.util.Calendar;

/**
 * Starts TimeClearService when the broadcast arrives, but only if cleaning and time clear are both
 * on and no run has been recorded for today's day number.
 */
public class BootStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (Preferences.isClearEnabled() && Preferences.isTimeClearOn()) {
            // Calendar.DATE is the day of the month (1–31). A run on the 5th of one month
            // therefore blocks a later 5th if there was no run in between. The default 0 never
            // matches, so the first run always proceeds.
            int nowDay = Calendar.getInstance().get(Calendar.DATE);
            // Run the scheduled clean at most once per day
            if (Preferences.prefs.getInt("time_clear_day",0) != nowDay){
                // From API 26 a service started in the background needs startForegroundService,
                // and TimeClearService then calls startForeground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context,TimeClearService.class));
                }else {
                    context.startService(new Intent(context,TimeClearService.class));
                }
                // The day is recorded once the start is requested, not when the deletion finishes.
                Preferences.prefs.edit().putInt("time_clear_day",nowDay).apply();

                long now = System.currentTimeMillis();
                Preferences.prefs.edit().putLong("clear_time",now).apply();
            }
        }
    }
}
