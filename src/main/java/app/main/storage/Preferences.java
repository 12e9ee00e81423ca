package app.main.storage;

import android.content.SharedPreferences;

/**
 * The app's default shared preferences (the settings screen writes the same file). App sets
 * prefs when it starts.
 */
public class Preferences {

    public static SharedPreferences prefs;

    /** The signed-in account ("account"), empty when none. */
    public static String getAccount() {
        return prefs.getString("account", "");
    }

    /** The stored "device_name", else this device's maker and model. */
    public static String getDeviceName() {
        String name = prefs.getString("device_name", "");
        // An empty stored name counts as unset and gives MANUFACTURER, a space and MODEL instead.
        return name.isEmpty() ? android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL : name;
    }

    /** How often the app was started ("launch_count", counted by MainActivity). */
    public static long getUsageCount() {
        return prefs.getLong("launch_count", 0);
    }

    public static boolean isLoggedIn() {
        // Read from its own is_login flag, not from whether an account is stored.
        return prefs.getBoolean("is_login", false);
    }

    /** Signs in (is_login, account, the server's total cleaned bytes and VIP flag). */
    public static void login(String account, long saveStorage, boolean vip) {
        // All four keys go through one editor, so they are stored together; apply writes to disk
        // asynchronously.
        prefs.edit().putBoolean("is_login", true).putString("account", account)
                .putLong("save_storage", saveStorage).putBoolean("vhastlsjdaio_ifasdlfsfwp", vip).apply();
    }

    /** Signs out: the account's keys go with it. */
    public static void logout() {
        // is_login is kept as false rather than removed, and isLoggedIn reads false either way.
        prefs.edit().putBoolean("is_login", false).remove("account").remove("save_storage")
                .remove("vhastlsjdaio_ifasdlfsfwp").apply();
    }

    public static void setSettingsPromptShown(boolean shown) {
        // Stored under show_once_scan_set_dialog; no getter in this class reads that key.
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
        // With null as the default, no crash counts as pending until setBugLogPath has stored a
        // path.
        return prefs.getString("have_bug", null);
    }

    /** Written at once (commit), because CrashHandler calls it just before the process ends. */
    public static void setBugLogPath(String path) {
        prefs.edit().putString("have_bug", path).commit();
    }
}
