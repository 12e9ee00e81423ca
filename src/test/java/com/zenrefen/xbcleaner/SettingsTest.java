/*
 * Checks that the settings screen, reached from the dashboard toolbar's settings item, saves its
 * three options and that the about entries behave. Those entries copy the contact text to the
 * clipboard, handle the donation entry with and without the payment app installed, and open store
 * pages. Each step goes through click(), which finds a preference's row in the fragment's
 * RecyclerView and taps it. The fragment is kept in a field so that click() can reach it after the
 * test has opened it.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroupAdapter;

import com.zenrefen.xbcleaner.ui.spacefragment.settingactivity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.main.storage.Preferences;

/** The settings screen, opened from the dashboard's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SettingsTest {

    private SettingsActivity.SettingsFragment settings;

    /**
     * Rows of a RecyclerView that are off screen have no view holder, so the row is scrolled into
     * view and the looper is idled before the lookup; otherwise findViewHolderForAdapterPosition
     * would return null.
     */
    private void click(String key) {
        Preference preference = settings.findPreference(key);
        int position = ((PreferenceGroupAdapter) settings.getListView().getAdapter()).getPreferenceAdapterPosition(preference);
        settings.getListView().scrollToPosition(position);
        AppHost.idle();
        settings.getListView().findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.idle();
    }

    private static Intent started() {
        // Returns the oldest started activity intent that has not yet been read, or null if there
        // is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void preferencesAreKeptAndTheAboutEntriesCopyDonateAndOpenTheMarket() throws Exception {
        AppHost.storage();
        MainActivity main = AppHost.start();
        // Opens the settings activity through the real menu action, so the test also covers that
        // navigation.
        DashboardTest.dashboard(main).getView().<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(R.id.settings, 0);
        settings = (SettingsActivity.SettingsFragment) AppHost.next(SettingsActivity.class)
                .getSupportFragmentManager().findFragmentById(R.id.settings);

        // Scan at launch: the list stores "true" / "false", the string MainActivity reads.
        click("launch_scan");
        // Picks the second entry of the list dialog, the one that stores the string "false".
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        AppHost.idle();
        assertEquals("false", Preferences.prefs.getString("launch_scan", "true"));
        click("show_hidden_file");
        assertTrue(Preferences.prefs.getBoolean("show_hidden_file", false));
        click("show_user_defined_clear");
        assertTrue(Preferences.isUserDefinedClearEnabled());

        click("communication");
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(settings.findPreference("communication").getSummary().toString(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click("alipay_juanzheng");
        // Tapping the donation entry sets the "donajslkdfjalk" flag even when the payment app is
        // missing, in which case a toast is shown instead.
        assertTrue(Preferences.prefs.getBoolean("donajslkdfjalk", false));
        assertEquals("没有安装支付宝客户端", ShadowToast.getTextOfLatestToast());
        AppHost.installApp("com.eg.android.AlipayGphone", "支付宝", null);
        // Empties the queue of started intents so that started() below returns the intent sent by
        // the second donation tap.
        DashboardTest.drainStarted();
        click("alipay_juanzheng");
        assertEquals("https://qr.alipay.com/payment_code_placeholder", started().getDataString());

        click("good_repu");
        assertEquals("market://details?id=com.example.cleaner", started().getDataString());
        assertTrue(Preferences.prefs.getBoolean("good_reputation", false));
        click("good_time_tracker");
        Intent market = started();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.tomatotimetracker", market.getDataString());
    }
}
