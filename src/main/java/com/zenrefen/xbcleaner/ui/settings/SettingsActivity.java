/*
 * Shows the app's settings screen, which hosts a preference fragment built from an XML resource.
 * Each time that fragment is created it reads stored flags, VIP status, API level,
 * battery-optimization state and Shizuku availability to decide which entries are visible, enabled
 * or given a custom summary. Taps are routed by preference key to other activities, clipboard
 * copies, preference writes or a local rescan broadcast. Below API 33 the data and obb entries
 * open the system folder picker. The result comes back through onActivityResult, which refreshes
 * the grant summaries and broadcasts a rescan. State shared with other code is the static
 * MainActivity.nativeScanEnabled, flags in Preferences.prefs, and the SAF maps in FileStore.
 */
package com.zenrefen.xbcleaner.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.DocumentsContract;
import android.view.MenuItem;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import app.filebrowser.FileStore;
import app.filebrowser.ThemedActivity;
import app.main.storage.Preferences;
import app.util.AppUtils;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ui.QuestionnaireActivity;
import com.zenrefen.xbcleaner.ui.login.LoginActivity;
import com.zenrefen.xbcleaner.ui.permissiondataobbactivity.DataApps33Activity;
import com.zenrefen.xbcleaner.ui.personalcenter.PersonalCenterActivity;
import com.zenrefen.xbcleaner.ui.privacy.PrivacyActivity;
import com.zenrefen.xbcleaner.ui.purchase.PurchaseActivity;
import com.zenrefen.xbcleaner.ui.vipobtain.VIPObtainActivity;

import rikka.shizuku.Shizuku;

/**
 * Activity with a toolbar whose Up arrow closes the screen; all settings content lives in the
 * nested SettingsFragment.
 */
public class SettingsActivity extends ThemedActivity {

    @Override
    public final void onResume() {
        super.onResume();

        // Replacing the fragment on every resume builds a fresh SettingsFragment, so
        // onCreatePreferences runs again and picks up state changed elsewhere, such as a purchase,
        // a login or a battery exemption granted in system settings.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.settings, new SettingsFragment());
        ft.commit();
    }

    //进入设置界面时的回调
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);
        // Only on first creation; after recreation the FragmentManager restores the fragment it
        // already holds.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.settings, new SettingsFragment());
            ft.commit();
        }

        // The toolbar must exist in settings_activity, otherwise getSupportActionBar() returns
        // null and the next call throws.
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow reports android.R.id.home; finishing returns to whatever screen started
        // this one instead of navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish(); // 关闭当前活动
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public SettingsActivity() { super(0); }

    /**
     * Builds the preference list and handles taps on it; it also receives the folder-picker
     * results and owns the Shizuku listeners it must unregister on destroy.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * Request codes passed to startActivityForResult; onActivityResult uses them to tell an
         * Android/data grant from an Android/obb grant.
         */
        public final int dataRequestCode = 6;
        public final int obbRequestCode = 7;
        @Override
        public final boolean onPreferenceTreeClick(final Preference preference) {
            Intent intent;
            switch (preference.getKey()) {
                case "read_privacy":
                    getContext().startActivity(new Intent(getContext(), PrivacyActivity.class));
                    break;
                case "native_scan2": {
                    // The add-scan category gets the negated switch state, matching the rule in
                    // onCreatePreferences that hides it while native scanning is on.
                    boolean isChecked = ((SwitchPreference) preference).isChecked();

                    if (addScanCategory != null) {
                        addScanCategory.setVisible(!isChecked);
                    }

                    // Static flag read again in onCreatePreferences the next time the screen is built.
                    MainActivity.nativeScanEnabled = isChecked;

                    AppUtils.showToast(isChecked ? "已启用原生扫描，正在重新扫描" : "已关闭原生扫描，正在重新扫描");
                    // Asks listeners of this local action to rescan; have_toast is true here,
                    // while the rescan sent after a folder grant omits it.
                    Intent rescanIntent = new Intent("com.example.scanspeed.action.change_sdcard");
                    rescanIntent.putExtra("have_toast", true);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(rescanIntent);
                    break;
                }
                case "open_battery_optimize":
                    AppUtils.openBatteryOptimization(getContext());
                    break;
                case "vip_purchase":
                    startActivity(new Intent(getContext(), VIPObtainActivity.class));
                    break;
                case "good_time_tracker":
                    AppUtils.openAppPage(getContext(), "com.examplesoft.tomatotimetracker");
                    break;
                case "good_repu":
                    // The good_reputation flag is written as soon as the page is opened, whatever
                    // the user does there.
                    AppUtils.openAppPage(getContext(), "com.examplesoft.xbcleaner");
                    Preferences.prefs.edit()
                            .putBoolean("good_reputation", true).apply();
                    break;
                case "app_beian":
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn/"));
                    startActivity(intent);
                    break;
                case "scan_data":
                    // From API 33 a per-app screen is opened with isData set. Below that, the
                    // folder picker opens only when TreeGrant.needsSafAccess() is true; otherwise
                    // the tap has no effect.
                    if (Build.VERSION.SDK_INT >= 33) {
                        Intent appsIntent = new Intent(getContext(), DataApps33Activity.class);
                        appsIntent.putExtra("isData", true);
                        startActivity(appsIntent);
                    } else {
                        if (TreeGrant.needsSafAccess()) {
                            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            // EXTRA_INITIAL_URI suggests the folder the picker opens in; the user
                            // can still pick another one, which TreeGrant.handleResult then
                            // judges.
                            intent.putExtra(
                                    DocumentsContract.EXTRA_INITIAL_URI,
                                    DocumentFile.fromTreeUri(getContext(),
                                    Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata")).getUri());
                            startActivityForResult(intent, dataRequestCode);
                        }
                    }
                    break;
                case "scan_obb":
                    // Same flow as scan_data, but with the isObb extra, the Android/obb folder and
                    // obbRequestCode.
                    if (Build.VERSION.SDK_INT >= 33) {
                        Intent appsIntent = new Intent(getContext(), DataApps33Activity.class);
                        appsIntent.putExtra("isObb", true);
                        startActivity(appsIntent);
                    } else {
                        if (TreeGrant.needsSafAccess()) {
                            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            intent.putExtra(
                                    DocumentsContract.EXTRA_INITIAL_URI,
                                    DocumentFile.fromTreeUri(getContext(),
                                    Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fobb")).getUri());
                            startActivityForResult(intent, obbRequestCode);
                        }
                    }
                    break;
                case "qq_group_number": {
                    ((android.content.ClipboardManager) getContext()
                            .getSystemService(
                                    android.content.Context.CLIPBOARD_SERVICE))
                            .setPrimaryClip(
                            android.content.ClipData.newPlainText("qq_com",
                                    preference.getSummary()));
                    AppUtils.showToast("已复制");
                    break;
                }
                case "purchase":
                    // getContext() is the hosting activity, so this cast holds only while the
                    // fragment is placed inside SettingsActivity.
                    PurchaseActivity.checkVersion((SettingsActivity) getContext());
                    break;
                case "communication": {
                    ((android.content.ClipboardManager) getContext().getSystemService(
                            android.content.Context.CLIPBOARD_SERVICE))
                            .setPrimaryClip(android.content.ClipData.newPlainText("EMAIL",
                                    preference.getSummary()));
                    AppUtils.showToast("已复制");
                    break;
                }
                case "uninstall":
                    // ACTION_DELETE with a package: URI asks the system to uninstall this app
                    // after the user confirms.
                    startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getContext().getPackageName())));
                    break;
                case "alipay_juanzheng":
                    // This flag is read in onCreatePreferences to pick the "Sponsor × VIP" purchase summary.
                    Preferences.prefs.edit()
                            .putBoolean("donajslkdfjalk", true).apply();
                    AppUtils.showToast("谢谢您");
                    AppUtils.openAlipay(getActivity());
                    break;
                case "personal_center":
                    // Logged-in users go to the personal center and everyone else to login,
                    // decided at tap time.
                    if (Preferences.isLoggedIn()) {
                        startActivity(new Intent(getContext(), PersonalCenterActivity.class));
                    } else {
                        startActivity(new Intent(getContext(), LoginActivity.class));
                    }
                    break;
                case "questionnaire": {
                    // The dismiss flag is saved before the questionnaire starts, so it stays set
                    // even if the user leaves that screen at once.
                    Preferences.prefs.edit().putBoolean(
                            "QUESTIONNAIRE_DISMISS", true).apply();
                    startActivity(new Intent(getContext(), QuestionnaireActivity.class));
                    break;
                }
            }
            // Lets the base class apply its default handling after the key-specific action above.
            return super.onPreferenceTreeClick(preference);
        }

        /**
         * Runs on every fragment creation, and since onResume replaces the fragment it runs on
         * each return to this screen. vip_purchase_cate is hidden only when is_login and
         * vhastlsjdaio_ifasdlfsfwp are both true. my_other_app is shown only when the usage count
         * is above 5 and that same flag is false; for example, a count of 6 with the flag false
         * shows it, and a count of 5 hides it.
         */
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Inflate later_preferences and attach it as the current preference screen
            setPreferencesFromResource(R.xml.later_preferences, rootKey);

            ((PreferenceCategory) findPreference("vip_purchase_cate")).setVisible(
                    !(
                            Preferences.prefs.getBoolean(
                                    "is_login", false)
                                    && Preferences.prefs.getBoolean("vhastlsjdaio_ifasdlfsfwp", false)
                    )
            );
            ((PreferenceCategory) findPreference("my_other_app")).setVisible(
                    Preferences.getUsageCount() > 5
                    &&
                    !Preferences.prefs.getBoolean("vhastlsjdaio_ifasdlfsfwp", false)
            );

            final PreferenceCategory supportCategory =
                    (PreferenceCategory) findPreference("support_cate");
            final PreferenceCategory purchaseCategory =
                    (PreferenceCategory) findPreference("purchase_cate");
            // The support and purchase categories start hidden, and every later path in this
            // method keeps them hidden.
            supportCategory.setVisible(false);
            purchaseCategory.setVisible(false);

            final PreferenceCategory statusCategory =
                    (PreferenceCategory) findPreference("status_cate");
            final Preference purchasePreference = findPreference("purchase_status");
            // The status category is hidden by default and shown only in the VIP branch below.
            statusCategory.setVisible(false);

            if (isVipPurchased(getContext())) {
                statusCategory.setVisible(true);
                purchaseCategory.setVisible(false);
                // With VIP bought and donajslkdfjalk true, the summary reads "Sponsor × VIP
                // （已购买成功）"; with that flag false it reads the plain VIP text.
                purchasePreference.setSummary(
                        Preferences.prefs.getBoolean(
                                "donajslkdfjalk", false
                        ) ?
                                "Sponsor × VIP （已购买成功）" :
                                "VIP （已购买成功）"
                );
                supportCategory.setVisible(false);
            }

            Preference batteryPreference = findPreference("open_battery_optimize");
            Context batteryContext = getContext();
            // Shown only on API 23+ while the app is not yet exempt. Once the user grants the
            // exemption, the next rebuild hides it.
            batteryPreference.setVisible(
                    Build.VERSION.SDK_INT >= 23 &&
                            !((PowerManager) batteryContext.getSystemService
                                    (Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(
                                            batteryContext.getPackageName()));

            Preference nativeScanPref = findPreference("native_scan2");
            // On unsupported systems the switch stays visible but disabled, and its summary
            // explains why.
            if (!MainActivity.isNativeScanSupported()) {
                nativeScanPref.setEnabled(false);
                nativeScanPref.setSummary("不支持。如OPPO系等系统不支持");
            }

            addScanCategory = findPreference("add_scan");
            // First shown only on API 30+. The native-scan check below can still hide it, so that
            // check must stay after this line.
            addScanCategory.setVisible(Build.VERSION.SDK_INT >= 30);
            Preference dataPreference = findPreference("scan_data");
            Preference obbPreference = findPreference("scan_obb");
            SwitchPreference shizukuPreference = findPreference("shizuku");

            if (MainActivity.nativeScanEnabled) {
                addScanCategory.setVisible(false);
            }

            // Below API 34 without Shizuku support, only the Shizuku switch is hidden and the
            // folder entries stay. Otherwise (any device on API 34+, or a supported one below it)
            // the folder entries are hidden and the switch is configured. For example, API 33 with
            // support takes the else branch.
            if (Build.VERSION.SDK_INT < 34 && !MainActivity.isShizukuSupported()) {
                shizukuPreference.setVisible(false);
            } else {
                dataPreference.setVisible(false);
                obbPreference.setVisible(false);

                final String grantedText = getString(R.string.permission_have_granted);

                boolean isShizukuInstalled = true;
                // 判断Shizuku是否已安装
                try {
                    // Throws NameNotFoundException when the Shizuku package is absent; flags of 0
                    // request no extra info.
                    getContext().getPackageManager().getApplicationInfo(
                            "moe.shizuku.privileged.api", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    isShizukuInstalled = false;
                }
                if (!isShizukuInstalled) {
                    shizukuPreference.setEnabled(false);
                    shizukuPreference.setSummary(shizukuPreference.getContext().getString(R.string.shizuku_not_install_info));
                }

                // Runs after the install check, so when both apply this summary replaces the
                // not-installed one.
                if (Shizuku.isPreV11()) {
                    shizukuPreference.setEnabled(false);
                    shizukuPreference.setSummary(shizukuPreference.getContext().getString(R.string.shizuku_version_11));
                }

                // The state check runs twice: once at once on a background thread, and again 300
                // ms later on the thread that created the Handler, which here is the UI thread.
                new Thread(new ShizukuStateChecker(this, shizukuPreference,
                        grantedText)).start();

                new Handler().postDelayed(
                        new ShizukuStateChecker(this, shizukuPreference, grantedText), 300);

                // Kept in permissionListener so that onDestroy can remove it from Shizuku's
                // permission-result listeners.
                shizukuPreference.setOnPreferenceChangeListener(permissionListener =
                        new ShizukuSwitchListener(this, shizukuPreference, grantedText));
            }

            // Called on both branches, even though the Shizuku branch has hidden the folder
            // entries it updates.
            updatePermissionSummaries();
        }

        /**
         * Sets the folder entries' summaries from the grant state. It is called on each build of
         * the screen and after a picker result is accepted.
         */
        public final void updatePermissionSummaries() {
            Preference dataPref = findPreference("scan_data");
            Preference obbPref = findPreference("scan_obb");
            // Number of entries in each FileStore SAF map; for example, 3 data entries give the
            // summary "已授权3项".
            int dataCount = FileStore.dataSafMap.size();
            int obbCount = FileStore.obbSafMap.size();


            // Up to API 32 only the whole-folder grants matter and the method returns early. The per-app
            // counts are used from API 33 on.
            if (Build.VERSION.SDK_INT <= 32) {
                // A granted folder gets the "已授权" text and is disabled, so it cannot be requested
                // again from this screen.
                if (TreeGrant.isGranted(getContext(), TreeGrant.dataUri())) {
                    dataPref.setSummary("已授权");
                    dataPref.setEnabled(false);
                }
                if (TreeGrant.isGranted(getContext(), TreeGrant.obbUri())) {
                    obbPref.setSummary("已授权");
                    obbPref.setEnabled(false);
                }
                return;
            }


            // A count of 0 leaves the summary from the XML untouched.
            if (dataCount > 0) {
                dataPref.setSummary("已授权" + dataCount + "项");
            }
            if (obbCount > 0) {
                obbPref.setSummary("已授权" + obbCount + "项");
            }
        }

        public volatile boolean initialized = false;
        public Shizuku.OnBinderReceivedListener shizukuListener;
        public ShizukuSwitchListener permissionListener;
        /**
         * Set in onCreatePreferences and toggled by the native_scan2 tap. The null check there
         * covers a tap arriving before it is set.
         */
        public PreferenceCategory addScanCategory;




        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Other request codes get only the base class handling.
            if (requestCode == dataRequestCode || requestCode == obbRequestCode) {
                // The request code picks which folder URI the result is checked against. Only a
                // result that handleResult accepts refreshes the summaries and triggers a rescan,
                // which is sent without have_toast.
                boolean handled = TreeGrant.handleResult(getContext(),
                        requestCode == dataRequestCode ?
                                TreeGrant.dataUri() :
                                TreeGrant.obbUri(),
                        resultCode, data
                );

                if (handled) {
                    updatePermissionSummaries();

                    Intent rescanIntent = new Intent("com.example.scanspeed.action.change_sdcard");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(rescanIntent);
                }
            }
        }

        @Override public final void onDestroy() {
            // Removes this fragment's listeners from Shizuku so that its callbacks stop reaching a
            // destroyed fragment.
            if (shizukuListener != null) {
                Shizuku.removeBinderReceivedListener(shizukuListener);
            }
            if (permissionListener != null) {
                Shizuku.removeRequestPermissionResultListener(permissionListener);
            }
            super.onDestroy();
        }
    }

    /**
     * Reads the VIP flag from the "tomato" preferences in private mode (0). The key is
     * MainActivity.keyPrefix followed by a fixed suffix, and a missing entry counts as not
     * purchased.
     */
    public static boolean isVipPurchased(Context ctx) {
        final String secret = MainActivity.keyPrefix + "VEXAMPLEIdevPKEY";
        return ctx.getSharedPreferences("tomato", 0).getBoolean(secret, false);
    }
}
