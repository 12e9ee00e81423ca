package com.zenrefen.xbcleaner.ui.timeclear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.main.storage.Preferences;
import app.util.AppUtils;

/**
 * Starts TimeClearService when the broadcast arrives, but only if cleaning and time clear are both
 * on and no run has been recorded for today's date.
 */
public class BootStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (Preferences.isUserDefinedClearEnabled() && Preferences.isTimeClearOn()) {
            // The day key (year * 1000 + day of year) differs for every date, so a run blocks
            // only the rest of the same day. The default 0 never matches, so the first run always
            // proceeds.
            int nowDay = (int) AppUtils.toDayKey(System.currentTimeMillis());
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
