/*
 * Hosts the preference screen inflated from root_preferences under a toolbar whose up arrow
 * finishes the activity. Tapping the preference keyed "good_repu" opens this app's own page
 * through AppUtils.openAppPage and stores good_reputation as true in Preferences.prefs. After that
 * the click still goes to the default preference handling.
 */
package com.zenrefen.xbcleaner.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.filebrowser.ThemedActivity;
import app.main.storage.Preferences;
import app.util.AppUtils;

import com.zenrefen.xbcleaner.R;

public class SettingsActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // Runs only on first creation. After a configuration change the fragment manager restores
        // the fragment already in R.id.settings, so a replace here would swap it for a fresh one.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.settings, new SettingsFragment());
            transaction.commit();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow; its click arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Inflate root_preferences and show it (or the sub screen named by rootKey)
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            switch (preference.getKey()) {
                case "good_repu":
                    AppUtils.openAppPage(getContext(), getContext().getPackageName());
                    // The flag is written as soon as the page is opened, whatever the user does
                    // there.
                    Preferences.prefs.edit().putBoolean("good_reputation", true).apply();
                    break;
            }
            // Every key, matched or not, still reaches the default handling, so preferences that
            // open a sub screen or fragment keep working.
            return super.onPreferenceTreeClick(preference);
        }
    }
}
