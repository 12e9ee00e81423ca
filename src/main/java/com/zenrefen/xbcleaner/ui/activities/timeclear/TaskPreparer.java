package com.zenrefen.xbcleaner.ui.activities.timeclear;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Set;

import app.filebrowser.FileStore;
import app.main.storage.Preferences;
import app.util.AppUtils;

/**
 * The timed clean's preparation: at most one run a day while the daily clean is on (the day of
 * the run and its time are recorded, as the switch dialog shows them), and the custom clean list
 * read from where the file tab saves it.
 */
public class TaskPreparer {

    /** Returns false when no clean is due: the daily clean is off or today's run is done. */
    public static boolean prepare(Context context) {
        int nowDay = (int) AppUtils.toDayKey(System.currentTimeMillis());
        if (!Preferences.prefs.getBoolean("time_clear_on", true)
                || Preferences.prefs.getInt("time_clear_day", 0) == nowDay) {
            return false;
        }
        Preferences.prefs.edit().putInt("time_clear_day", nowDay)
                .putLong("clear_time", System.currentTimeMillis()).apply();
        try (ObjectInputStream ois = new ObjectInputStream(context.openFileInput("user_defined_clear_files"))) {
            FileStore.excludedPaths = (Set<String>) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
