/*
 * Holds the package names in a sorted TreeSet; load fills it from the shared preferences and save
 * writes it back.
 */
package com.zenrefen.xbcleaner.ui.whiteappconfigactivity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import app.main.storage.Preferences;

/**
 * The apps the user keeps out of cleaning, by package name, kept in the preferences as
 * "white_app_list". WhiteAppConfigActivity edits it; the space tab tints its icon by it.
 */
public class WhiteList {
    public static final Set<String> apps = new TreeSet<>();

    public static void load() {
        // Cleared first, so a second load replaces the set's contents instead of merging into
        // them.
        apps.clear();
        apps.addAll(Preferences.prefs.getStringSet("white_app_list", Collections.<String>emptySet()));
    }

    public static void save() {
        // Stores a new HashSet, so the preferences never hold the live set that later edits
        // change.
        Preferences.prefs.edit().putStringSet("white_app_list", new HashSet<>(apps)).apply();
    }
}
