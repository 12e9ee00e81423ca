package app.main.storage;

import android.content.SharedPreferences;

/**
 * The app's default shared preferences (the settings screen writes the same file). App sets
 * prefs when it starts.
 */
public class Preferences {

    public static SharedPreferences prefs;

    public static void setSettingsPromptShown(boolean shown) {
        prefs.edit().putBoolean("show_once_scan_set_dialog", shown).apply();
    }

    /** The settings switch that shows the custom clean list. */
    public static boolean isUserDefinedClearEnabled() {
        return prefs.getBoolean("show_user_defined_clear", false);
    }

    /** The daily automatic clean of the custom list. */
    public static boolean isTimeClearOn() {
        return prefs.getBoolean("time_clear_on", false);
    }

    /** The crash log that has not been shown yet, or null. */
    public static String getBugLogPath() {
        return prefs.getString("bug_log_path", null);
    }

    /** Written at once (commit), because CrashHandler calls it just before the process ends. */
    public static void setBugLogPath(String path) {
        prefs.edit().putString("bug_log_path", path).commit();
    }
}
