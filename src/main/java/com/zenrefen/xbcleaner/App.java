/*
 * Sets up process-wide state when the app starts. It stores the application context in a static
 * field and points the shared Preferences holder at the default SharedPreferences. It also forces
 * the light theme and installs a CrashHandler as the default handler for uncaught exceptions,
 * keeping the handler it replaces in a field.
 */
package com.zenrefen.xbcleaner;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import app.filebrowser.common.CrashHandler;
import app.main.storage.Preferences;

public class App extends Application {

    public Thread.UncaughtExceptionHandler previousExceptionHandler;

    public static Context appContext;

    /**
     * Reads the label resource id from this package's ApplicationInfo and resolves it through the
     * resources. Any failure, such as a label id of 0 that getString cannot resolve, is printed
     * and the method returns null.
     */
    public static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first in onCreate, so the static context is already set for everything that
        // runs after this point.
        appContext = getApplicationContext();
        Preferences.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Always use the light (non-night) theme
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // The current default must be read before it is replaced; reading it afterwards would
        // return the CrashHandler itself.
        this.previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        getAppName(this);
    }
}
