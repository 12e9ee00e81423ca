/*
 * Snapshot of seven cleaning and display switches from Preferences, plus the account, which can be
 * stored with Java serialization in a private file. The constructor copies the current preference
 * values. saveSPConfig writes a Config back to preferences, sends the local broadcast
 * "refresh_config_ui" and saves the Config as the last one. isChangedCompareLast compares a new
 * Config against that saved copy. Preferences.prefs and App.appContext must be initialized before
 * any of these run.
 */
package com.zenrefen.xbcleaner.server;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrefen.xbcleaner.App;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import app.main.storage.Preferences;

@Keep
public class Config implements Serializable {

    private String account;
    private boolean emptyf;
    private boolean apk;
    private boolean cache;
    private boolean log;
    private boolean tmp;
    private boolean hide;
    private boolean selfcustom;

    /**
     * Name of the app-private file holding the last serialized Config; being static, it is not
     * part of the serialized state.
     */
    private static String FILE_NAME = "Last_Config";

    public Config() {
        // Each switch falls back to false when its key has never been written.
        emptyf = Preferences.prefs.getBoolean("scanned_clean_empty_folders", false);
        apk = Preferences.prefs.getBoolean("scanned_clean_apks", false);
        cache = Preferences.prefs.getBoolean("scanned_clean_question_cache", false);
        log = Preferences.prefs.getBoolean("scanned_clean_question_log", false);
        tmp = Preferences.prefs.getBoolean("scanned_clean_question_tmp", false);
        hide = Preferences.prefs.getBoolean("show_hidden_file", false);
        selfcustom = Preferences.prefs.getBoolean("show_user_defined_clear", false);
        account = Preferences.getAccount();
    }

    public static Config readFromFile() {
        // Returns null when the file does not exist yet or cannot be deserialized.
        try (ObjectInputStream objectInputStream = new ObjectInputStream(App.appContext.openFileInput(FILE_NAME))) {
            return (Config) objectInputStream.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public static void saveSPConfig(Config config) {
        // All seven keys are written before the broadcast goes out, and the same Config then
        // becomes the baseline for isChangedCompareLast.
        Preferences.prefs.edit().putBoolean("scanned_clean_empty_folders", config.isEmptyf()).apply();
        Preferences.prefs.edit().putBoolean("scanned_clean_apks", config.isApk()).apply();
        Preferences.prefs.edit().putBoolean("scanned_clean_question_cache", config.isCache()).apply();
        Preferences.prefs.edit().putBoolean("scanned_clean_question_log", config.isLog()).apply();
        Preferences.prefs.edit().putBoolean("scanned_clean_question_tmp", config.isTmp()).apply();
        Preferences.prefs.edit().putBoolean("show_hidden_file", config.isHide()).apply();
        Preferences.prefs.edit().putBoolean("show_user_defined_clear", config.isSelfcustom()).apply();
        LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(new Intent("refresh_config_ui"));
        Config.saveToFile(config);
    }

    public static void saveToFile(Config config) {
        // MODE_PRIVATE replaces any earlier file. An IOException is ignored, so the caller cannot
        // tell whether the save happened.
        try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(App.appContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE))) {
            objectOutputStream.writeObject(config);
        } catch (IOException e) {
            // Log the exception if needed
        }
    }

    /**
     * Returns true at the first of the seven switches that differs, and the account is not
     * compared. For example, saved apk=false with current apk=true returns true. A true result
     * leaves the saved copy as it was, so the result stays true until saveToFile or saveSPConfig
     * stores the new values. With no readable baseline, the method saves the given Config and
     * returns false.
     */
    public static boolean isChangedCompareLast(Config config) {
        Config lastConfig = Config.readFromFile();
        if (lastConfig != null) {
            if (config.isEmptyf() != lastConfig.isEmptyf()) return true;
            if (config.isApk() != lastConfig.isApk()) return true;
            if (config.isCache() != lastConfig.isCache()) return true;
            if (config.isLog() != lastConfig.isLog()) return true;
            if (config.isTmp() != lastConfig.isTmp()) return true;
            if (config.isHide() != lastConfig.isHide()) return true;
            if (config.isSelfcustom() != lastConfig.isSelfcustom()) return true;
        } else {
            //未存储上一次，则存储之
            Config.saveToFile(config);
        }
        return false;
    }

    public boolean isApk() {
        return apk;
    }

    public boolean isCache() {
        return cache;
    }

    public boolean isEmptyf() {
        return emptyf;
    }

    public boolean isHide() {
        return hide;
    }

    public boolean isLog() {
        return log;
    }

    public boolean isSelfcustom() {
        return selfcustom;
    }

    public boolean isTmp() {
        return tmp;
    }
}
