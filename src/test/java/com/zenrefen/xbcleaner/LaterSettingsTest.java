/*
 * Robolectric tests for the app's several settings screens, each a preference fragment in the
 * R.id.settings container. They open a screen, tap entries by key and read back the intent each
 * tap started, plus the toast, clipboard, dialog or preference it left. Static state ties the
 * steps together: Preferences.prefs, FileStore flags, MainActivity.nativeScanEnabled and
 * Robolectric's queue of started activities, which click drains one intent at a time. A receiver
 * on the local broadcast manager records rescan requests, and one test forces the API level
 * through reflection to reach the folder picker path, always restoring it afterwards.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.zenrefen.xbcleaner.ui.QuestionnaireActivity;
import com.zenrefen.xbcleaner.ui.login.LoginActivity;
import com.zenrefen.xbcleaner.ui.permissiondataobbactivity.DataApps33Activity;
import com.zenrefen.xbcleaner.ui.personalcenter.PersonalCenterActivity;
import com.zenrefen.xbcleaner.ui.privacy.PrivacyActivity;
import com.zenrefen.xbcleaner.ui.settings.SettingsActivity;
import com.zenrefen.xbcleaner.ui.settings.TreeGrant;
import com.zenrefen.xbcleaner.ui.vipobtain.VIPObtainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.filebrowser.FileStore;
import app.main.storage.Preferences;

/** The later settings screens (ui.settings, ui.activities.settings, ui.SettingsActivity): each entry's job. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class LaterSettingsTest {

    /**
     * The action the rescan receiver listens for; it must equal what the settings broadcast or the
     * recorded list stays empty.
     */
    static final String RESCAN = "com.example.scanspeed.action.change_sdcard";

    /** Opens a settings screen as its caller does (a plain intent) and returns the fragment it shows. */
    static PreferenceFragmentCompat open(Class<? extends FragmentActivity> type) {
        FragmentActivity screen = Robolectric.buildActivity(type).setup().get();
        // Idling the main looper runs pending fragment transactions and posted work, so the
        // fragment is attached with its preferences before the lookup.
        AppHost.idle();
        return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** Taps an entry (hidden ones too, as their code would run) and returns the screen it started, if any. */
    static Intent click(PreferenceFragmentCompat settings, String key) {
        // findPreference returns null for an unknown key, so a mistyped key fails here with a
        // NullPointerException; a disabled entry does nothing, since Preference.performClick
        // returns early when not enabled.
        settings.findPreference(key).performClick();
        AppHost.idle();
        // Returns and removes the oldest unread started intent, or null; a tap that starts nothing
        // would hand back an older unread intent, so each tap's intent is read before the next
        // tap.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String screen(Intent intent) {
        // Only explicit intents have a component; an implicit one makes this throw.
        return intent.getComponent().getClassName();
    }

    /** The rescan requests the settings send to the scan service. */
    static List<Intent> rescans() {
        // The list fills on the main thread as broadcasts are delivered, so callers read it after
        // idling; the receiver stays registered for the rest of the test.
        List<Intent> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(RESCAN));
        return heard;
    }

    @After
    public void reset() {
        // The flag is static and one test turns it on, so it is cleared after every test to keep
        // the others on the default.
        MainActivity.nativeScanEnabled = false;
    }

    @Test
    public void entriesStartTheirScreensCopyAndKeepTheirFlags() throws Exception {
        AppHost.storage();
        Preferences.prefs.edit().putLong("launch_count", 6).apply();
        PreferenceFragmentCompat settings = open(SettingsActivity.class);

        // From API 34 Android/data and obb go through Shizuku, which is not installed here: its own note.
        SwitchPreference shizuku = settings.findPreference("shizuku");
        assertTrue(shizuku.isVisible());
        // Disabled with its not-installed note as summary, so the tap path of this switch cannot
        // run here.
        assertFalse(shizuku.isEnabled());
        assertEquals(settings.getString(R.string.shizuku_not_install_info), shizuku.getSummary());
        // At the default API level scan_data is hidden while the shizuku switch shows; the pre-33
        // test checks the reverse.
        assertFalse(settings.findPreference("scan_data").isVisible());
        assertTrue(settings.findPreference("vip_purchase_cate").isVisible());
        assertTrue(settings.findPreference("my_other_app").isVisible());
        assertFalse(settings.findPreference("status_cate").isVisible());

        assertEquals(PrivacyActivity.class.getName(), screen(click(settings, "read_privacy")));
        assertEquals(VIPObtainActivity.class.getName(), screen(click(settings, "vip_purchase")));
        // Not signed in, so personal_center opens login; after is_login is set the same entry
        // opens the personal center, showing the flag is read at tap time.
        assertEquals(LoginActivity.class.getName(), screen(click(settings, "personal_center")));
        Preferences.prefs.edit().putBoolean("is_login", true).apply();
        assertEquals(PersonalCenterActivity.class.getName(), screen(click(settings, "personal_center")));
        assertEquals(QuestionnaireActivity.class.getName(), screen(click(settings, "questionnaire")));
        // Opening the survey also records that its prompt was dismissed.
        assertTrue(Preferences.prefs.getBoolean("QUESTIONNAIRE_DISMISS", false));
        Intent data = click(settings, "scan_data");
        assertEquals(DataApps33Activity.class.getName(), screen(data));
        // One activity serves both folders, told apart by the isData and isObb boolean extras;
        // scan_data is hidden yet still runs when tapped.
        assertTrue(data.getBooleanExtra("isData", false));
        assertTrue(click(settings, "scan_obb").getBooleanExtra("isObb", false));

        assertEquals("market://details?id=com.examplesoft.xbcleaner", click(settings, "good_repu").getDataString());
        // The rating entries start an intent whose data is a store page, and this one also records
        // good_reputation.
        assertTrue(Preferences.prefs.getBoolean("good_reputation", false));
        assertEquals("market://details?id=com.examplesoft.tomatotimetracker", click(settings, "good_time_tracker").getDataString());
        assertEquals("https://beian.miit.gov.cn/", click(settings, "app_beian").getDataString());
        Intent battery = click(settings, "open_battery_optimize");
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        // The battery request targets the app's own package through a package: URI.
        assertEquals("package:com.zenrefen.xbcleaner", battery.getDataString());

        click(settings, "qq_group_number");
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) settings.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds exactly the entry's summary text, so the summary is the single
        // source of the copied number.
        assertEquals(settings.findPreference("qq_group_number").getSummary().toString(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(settings, "alipay_juanzheng");
        // The donation entry sets its flag even when no payment client is installed, a case the
        // toast reports.
        assertTrue(Preferences.prefs.getBoolean("donajslkdfjalk", false));
        assertEquals("没有安装支付宝客户端", ShadowToast.getTextOfLatestToast());
        // The purchase entry asks the (local) version server first, behind a loading dialog.
        click(settings, "purchase");
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        // "uninstall" (in a category the code always hides) asks the system to uninstall the app.
        Intent uninstall = click(settings, "uninstall");
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // ACTION_DELETE with the app's package URI is the system uninstall request.
        assertEquals("package:com.zenrefen.xbcleaner", uninstall.getDataString());
    }

    @Test
    public void nativeScanSwitchAsksForARescanAndTheStatusFollowsThePrefs() throws Exception {
        AppHost.storage();
        List<Intent> heard = rescans();
        PreferenceFragmentCompat settings = open(SettingsActivity.class);
        assertTrue(settings.findPreference("add_scan").isVisible());
        // One tap turns the switch on, which sets the static flag, hides add_scan, shows a toast
        // and broadcasts one rescan.
        click(settings, "native_scan2");
        assertTrue(MainActivity.nativeScanEnabled);
        assertFalse(settings.findPreference("add_scan").isVisible());
        assertEquals("已启用原生扫描，正在重新扫描", ShadowToast.getTextOfLatestToast());
        // get(0) throws if no broadcast arrived, so this also proves a rescan was sent with
        // have_toast true.
        assertTrue(heard.get(0).getBooleanExtra("have_toast", false));

        // Where Android/data cannot be listed the switch is off with its note; a signed-in VIP sees no offer,
        // and the local purchase flag (set by the test) shows as the status, with the donation.
        FileStore.hasAndroidData = false;
        // Purchase state comes from two stores: Preferences.prefs and a separate
        // shared-preferences file named tomato, under a key built from MainActivity.keyPrefix.
        Preferences.prefs.edit().putBoolean("is_login", true).putBoolean("vhastlsjdaio_ifasdlfsfwp", true).apply();
        settings.requireContext().getSharedPreferences("tomato", 0).edit()
                .putBoolean(MainActivity.keyPrefix + "VEXAMPLEIdevPKEY", true).apply();
        Preferences.prefs.edit().putBoolean("donajslkdfjalk", true).apply();
        // A fresh screen is opened because these flags are read when a screen is built; the old
        // fragment keeps its earlier state.
        settings = open(SettingsActivity.class);
        assertFalse(settings.findPreference("native_scan2").isEnabled());
        assertEquals("不支持。如OPPO系等系统不支持", settings.findPreference("native_scan2").getSummary());
        assertFalse(settings.findPreference("add_scan").isVisible());
        assertFalse(settings.findPreference("vip_purchase_cate").isVisible());
        assertTrue(settings.findPreference("status_cate").isVisible());
        // With both flags set, the status summary names sponsor and VIP together.
        assertEquals("Sponsor × VIP （已购买成功）", settings.findPreference("purchase_status").getSummary());
    }

    @Test
    public void belowApi33TheDataFolderIsGrantedThroughThePickerAndReadBack() throws Exception {
        AppHost.storage();
        List<Intent> heard = rescans();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed through reflection for the length of this test; the finally block
        // restores it so later tests see the real level even when an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            PreferenceFragmentCompat settings = open(SettingsActivity.class);
            Activity screen = settings.requireActivity();
            assertFalse(settings.findPreference("shizuku").isVisible());
            assertTrue(settings.findPreference("scan_data").isVisible());

            // A folder other than the one asked for is refused.
            settings.findPreference("scan_data").performClick();
            // The tap starts the system folder picker for a result, which the shadow records so
            // the test can answer it.
            ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.intent.getAction());
            // The picker opens at the primary volume's Android/data document id.
            assertEquals("primary:Android/data", DocumentsContract.getDocumentId(
                    asked.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI)));
            // Answering with the obb tree instead of the data tree is refused with a toast, and no
            // rescan is sent.
            shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(TreeGrant.obbUri()));
            assertEquals("路径选择错误，请选择Android/data目录", ShadowToast.getTextOfLatestToast());
            assertTrue(heard.isEmpty());

            settings.findPreference("scan_data").performClick();
            asked = shadowOf(screen).getNextStartedActivityForResult();
            shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(TreeGrant.dataUri()));
            // Idling delivers the rescan broadcast the accepted grant queued.
            AppHost.idle();
            assertEquals(1, heard.size());
            assertEquals("已授权", settings.findPreference("scan_data").getSummary());

            // Read back by the next settings screen from the kept grant.
            settings = open(SettingsActivity.class);
            assertEquals("已授权", settings.findPreference("scan_data").getSummary());
            assertFalse(settings.findPreference("scan_data").isEnabled());
            assertTrue(settings.findPreference("scan_obb").isEnabled());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void otherCopiesPointAtTheSameScreens() throws Exception {
        AppHost.storage();
        // Fully qualified because three settings classes share the simple name SettingsActivity.
        PreferenceFragmentCompat settings = open(com.zenrefen.xbcleaner.ui.activities.settings.SettingsActivity.class);
        assertFalse(settings.findPreference("shizuku").isEnabled());
        assertEquals(LoginActivity.class.getName(), screen(click(settings, "personal_center")));
        assertEquals(PrivacyActivity.class.getName(), screen(click(settings, "read_privacy")));
        Intent obb = click(settings, "scan_obb");
        assertEquals(DataApps33Activity.class.getName(), screen(obb));
        assertTrue(obb.getBooleanExtra("isObb", false));
        // This copy's uninstall entry asks for the same package URI as the main settings.
        assertEquals("package:com.zenrefen.xbcleaner", click(settings, "uninstall").getDataString());

        // The plain copy has the main screen's entries and rates the app itself.
        settings = open(com.zenrefen.xbcleaner.ui.SettingsActivity.class);
        // The plain copy's rating entry points at the app's own package id and sets the same
        // good_reputation flag.
        assertEquals("market://details?id=com.zenrefen.xbcleaner", click(settings, "good_repu").getDataString());
        assertTrue(Preferences.prefs.getBoolean("good_reputation", false));
    }
}
