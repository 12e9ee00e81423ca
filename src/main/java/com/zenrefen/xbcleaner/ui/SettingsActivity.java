package com.zenrefen.xbcleaner.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import b.k.b.r;
import b.k.b.z;
import b.q.f;
import b.q.i;
import b.q.j;

import shared.cleaner.core.BaseActivity;
import shared.cleaner.core.util.AppPreferences;
import shared.tools.base.helper.FormatUtils;

import com.zenrefen.xbcleaner.R;

public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // Only on a fresh start; on recreation the fragment restored from saved state is kept
        // instead of a second one being added.
        if (savedInstanceState == null) {
            r fragmentManager = n();
            z transaction = new b.k.b.a(fragmentManager);
            transaction.f(R.id.settings, new SettingsFragment());
            transaction.d();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        w(toolbar);
        s().m(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the settings screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends f {

        @Override
        public void y0(Bundle savedInstanceState, String rootKey) {
            // Inflate root_preferences and show it (or the sub screen named by rootKey)
            j preferenceManager = X;
            // The manager must already exist, so this may only run after the fragment's own
            // creation.
            if (preferenceManager == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            }
            Context context = m();
            // This flag is raised only for inflating and attaching the tree and is cleared before
            // any screen switch.
            preferenceManager.e = true;
            i inflater = new i(context, preferenceManager);
            XmlResourceParser parser = context.getResources().getXml(R.xml.root_preferences);
            Preference inflated;
            try {
                inflated = inflater.c(parser, null);
            } finally {
                parser.close();
            }
            PreferenceScreen preferenceScreen = (PreferenceScreen) inflated;
            Preference root = preferenceScreen;
            root.o(preferenceManager);
            // Edits made during inflation are applied once, in the background; nothing is done
            // when no editor was opened.
            SharedPreferences.Editor editor = preferenceManager.d;
            if (editor != null) {
                editor.apply();
            }
            boolean changed = false;
            preferenceManager.e = false;
            // A null rootKey shows the whole file; otherwise the keyed child must itself be a
            // PreferenceScreen, or this throws.
            if (rootKey != null) {
                root = preferenceScreen.G(rootKey);
                if (!(root instanceof PreferenceScreen)) {
                    throw new IllegalArgumentException("Preference object with key " + rootKey
                            + " is not a PreferenceScreen");
                }
            }
            PreferenceScreen targetScreen = (PreferenceScreen) root;
            j manager = X;
            PreferenceGroup currentScreen = manager.g;
            // Setting the same screen again changes nothing, so repeated calls do not post a
            // second message.
            if (targetScreen != currentScreen) {
                if (currentScreen != null) {
                    currentScreen.s();
                }
                manager.g = targetScreen;
                changed = true;
            }
            if (changed && targetScreen != null) {
                Z = true;
                // Message 1 is posted only if none is already queued, so back-to-back calls cause
                // a single update.
                if (a0 && !c0.hasMessages(1)) {
                    c0.obtainMessage(1).sendToTarget();
                }
            }
        }

        @Override
        public boolean b(Preference preference) {
            switch (preference.m) {
                // The click key "good_repu" differs from the stored flag "good_reputation"; other
                // keys go straight to the default handling.
                case "good_repu":
                    FormatUtils.openAppMarket(m());
                    AppPreferences.preferences.edit().putBoolean("good_reputation", true).apply();
                    break;
            }
            return super.b(preference);
        }
    }
}
