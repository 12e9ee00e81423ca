package com.zenrefen.xbcleaner.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.DocumentsContract;
import android.view.MenuItem;

import androidx.emoji2.text.n_2;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import battery.BatteryUtils;

import broadcast.LocalBroadcaster;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ui.QuestionnaireActivity;
import com.zenrefen.xbcleaner.ui.login.LoginActivity;
import com.zenrefen.xbcleaner.ui.permissiondataobbactivity.DataApps33Activity;
import com.zenrefen.xbcleaner.ui.personalcenter.PersonalCenterActivity;
import com.zenrefen.xbcleaner.ui.privacy.PrivacyActivity;
import com.zenrefen.xbcleaner.ui.purchase.PurchaseActivity;
import com.zenrefen.xbcleaner.ui.vipobtain.VIPObtainActivity;

import common.AppData;
import common.BaseActivity;
import common.SelectionStore;

import documentfile.DocumentFile;

import donate.DonateUtils;

import helper.AppUtils;
import helper.ToastUtils;

import java.util.ArrayList;

import listener.PermissionListener;
import listener.ShizukuListener;

import preference.PreferenceFragmentCompat;
import preference.PreferenceInflater;
import preference.PreferenceManager;

import shizuku.ListenerFilter;
import shizuku.RepeatFileAdapter;

import tools.ActivityUtils;

import util.AccountUtils;
import util.ActivityResultUtils;

public class SettingsActivity extends BaseActivity {

    @Override
    public final void onResume() {
        super.onResume();

        FragmentManager fm = getSupportFragmentManager();
        BackStackRecord ft = new BackStackRecord(fm);
        ft.j(new SettingsFragment(), R.id.settings);
        ft.e(false);
    }

    //进入设置界面时的回调
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            BackStackRecord ft = new BackStackRecord(fm);
            ft.j(new SettingsFragment(), R.id.settings);
            ft.e(false);
        }

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().m(true);

        ActivityUtils.setupWindow(this);
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish(); // 关闭当前活动
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public SettingsActivity() { super(0); }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        public final int dataRequestCode = 6;
        public final int obbRequestCode = 7;
        @Override
        public final boolean onPreferenceTreeClick(final Preference preference) {
            Intent intent;
            // Dispatches on the preference key. Keys not listed fall through to the superclass
            // handling, which also runs after every case that breaks.
            switch (preference.l) {
                case "read_privacy":
                    getContext().startActivity(new Intent(getContext(), PrivacyActivity.class));
                    break;
                case "native_scan2": {
                    // The add-scan category gets the negated switch state, matching the rule in
                    // e() that hides it while native scanning is on.
                    boolean isChecked = ((SwitchPreference) preference).N;

                    if (addScanCategory != null) {
                        addScanCategory.y(!isChecked);
                    }

                    // Static flag read again in e() the next time the screen is built.
                    MainActivity.nativeScanEnabled = isChecked;

                    ToastUtils.show(isChecked ? "已启用原生扫描，正在重新扫描" : "已关闭原生扫描，正在重新扫描");
                    Intent iin= new Intent("com.examplesoft.scanspeed.action.change_sdcard");
                    // have_toast is set only here; the broadcast after a folder grant in
                    // onActivityResult omits it.
                    iin.putExtra("have_toast", true);
                    LocalBroadcaster.getInstance(getContext()).sendBroadcast(iin);
                    break;
                }
                case "open_battery_optimize":
                    BatteryUtils.openBatteryOptimization(getContext());
                    break;
                case "vip_purchase":
                    startActivity(new Intent(getContext(), VIPObtainActivity.class));
                    break;
                case "good_time_tracker":
                    AppUtils.openMarket(getContext(), "com.examplesoft.tomatotimetracker");
                    break;
                case "good_repu":
                    AppUtils.openMarket(getContext(), "com.examplesoft.xbcleaner");
                    AccountUtils.sharedPrefs.edit()
                            .putBoolean("good_reputation", true).apply();
                    break;
                case "app_beian":
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn/"));
                    startActivity(intent);
                    break;
                case "scan_data":
                    // From API 33 both data and obb go through DataApps33Activity, told apart only
                    // by the isData or isObb extra.
                    if (Build.VERSION.SDK_INT >= 33) {
                        Intent intent1 = new Intent(getContext(), DataApps33Activity.class);
                        intent1.putExtra("isData", true);
                        startActivity(intent1);
                    } else {
                        // Below 33, the tree picker is opened only when SAF access is still
                        // needed; otherwise the click does nothing here. The result comes back in
                        // onActivityResult under dataRequestCode.
                        if (AppData.needsSafAccess()) {
                            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            intent.putExtra(
                                    DocumentsContract.EXTRA_INITIAL_URI,
                                    DocumentFile.fromTreeUri(ActivityResultUtils.context,
                                    Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata")).getUri());
                            startActivityForResult(intent, dataRequestCode);
                        }
                    }
                    break;
                case "scan_obb":
                    if (Build.VERSION.SDK_INT >= 33) {
                        Intent intent1 = new Intent(getContext(), DataApps33Activity.class);
                        intent1.putExtra("isObb", true);
                        startActivity(intent1);
                    } else {
                        // Same as scan_data, but for the Android/obb tree and obbRequestCode.
                        if (AppData.needsSafAccess()) {
                            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            intent.putExtra(
                                    DocumentsContract.EXTRA_INITIAL_URI,
                                    DocumentFile.fromTreeUri(ActivityResultUtils.context,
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
                                    preference.f()));
                    ToastUtils.show("已复制");
                    break;
                }
                case "purchase":
                    // The cast requires the fragment to be hosted by SettingsActivity; any other
                    // host throws ClassCastException.
                    PurchaseActivity.checkVersion((SettingsActivity) getContext());
                    break;
                case "communication": {
                    ((android.content.ClipboardManager) getContext().getSystemService(
                            android.content.Context.CLIPBOARD_SERVICE))
                            .setPrimaryClip(android.content.ClipData.newPlainText("EMAIL",
                                    preference.f()));
                    ToastUtils.show("已复制");
                    break;
                }
                case "uninstall":
                    throw null;
                case "alipay_juanzheng":
                    // This flag is read in e() to pick the "Sponsor × VIP" purchase summary.
                    AccountUtils.sharedPrefs.edit()
                            .putBoolean("donajslkdfjalk", true).apply();
                    ToastUtils.show("谢谢您");
                    DonateUtils.openAlipay(getActivity());
                    break;
                case "personal_center":
                    if (AppUtils.isLoggedIn()) {
                        startActivity(new Intent(getContext(), PersonalCenterActivity.class));
                    } else {
                        startActivity(new Intent(getContext(), LoginActivity.class));
                    }
                    break;
                case "questionnaire": {
                    // The dismiss flag is stored before the questionnaire opens, so it stays set
                    // even if the user backs out.
                    AccountUtils.sharedPrefs.edit().putBoolean(
                            "QUESTIONNAIRE_DISMISS", true).apply();
                    startActivity(new Intent(getContext(), QuestionnaireActivity.class));
                    break;
                }
            }
            return super.onPreferenceTreeClick(preference);
        }

        @Override
        public final void e(String rootKey) {
            // Inflate root_preferences and attach it as the current preference screen
            PreferenceManager manager = b;
            if (manager == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            }
            Context context = getContext();
            // The flag is held true only while the inflated tree is attached, then reset at the
            // end of the block.
            manager.e = true;
            PreferenceInflater inflater = new PreferenceInflater(context, manager);
            XmlResourceParser xml = context.getResources().getXml(R.xml.root_preferences);
            PreferenceGroup group;
            try {
                group = inflater.c(xml);
            } finally {
                // The parser is closed even when inflation throws.
                xml.close();
            }
            PreferenceScreen rootScreen = (PreferenceScreen) group;
            Preference preference = rootScreen;
            preference.k(manager);
            SharedPreferences.Editor editor = manager.d;
            // Pending edits from the attach step are applied once, asynchronously.
            if (editor != null) {
                editor.apply();
            }
            manager.e = false;
            if (rootKey != null) {
                preference = rootScreen.B(rootKey);
                if (!(preference instanceof PreferenceScreen)) {
                    throw new IllegalArgumentException("Preference object with key " + rootKey
                            + " is not a PreferenceScreen");
                }
            }
            PreferenceScreen screen = (PreferenceScreen) preference;
            PreferenceManager currentManager = b;
            PreferenceGroup currentScreen = currentManager.g;
            boolean changed;
            // The screen is swapped only when it differs, and the old one gets n() before being
            // replaced.
            if (screen != currentScreen) {
                if (currentScreen != null) {
                    currentScreen.n();
                }
                currentManager.g = screen;
                changed = true;
            } else {
                changed = false;
            }
            if (changed && screen != null) {
                this.d = true;
                if (this.e) {
                    Handler handler = this.g;
                    // At most one message 1 is queued; repeated calls before it runs add nothing.
                    if (!handler.hasMessages(1)) {
                        handler.obtainMessage(1).sendToTarget();
                    }
                }
            }

            ((PreferenceCategory) b.a("vip_purchase_cate")).y(
                    !(
                            AccountUtils.sharedPrefs.getBoolean(
                                    "is_login", false)
                                    && AccountUtils.sharedPrefs.getBoolean("vhastlsjdaio_ifasdlfsfwp", false)
                    )
            );
            ((PreferenceCategory) b.a("my_other_app")).y(
                    AccountUtils.getUsageCount() > 5
                    &&
                    !AccountUtils.sharedPrefs.getBoolean("vhastlsjdaio_ifasdlfsfwp", false)
            );

            final PreferenceCategory supportCategory =
                    (PreferenceCategory) b.a("support_cate");
            final PreferenceCategory purchaseCategory =
                    (PreferenceCategory) b.a("purchase_cate");
            // Both categories get false here, and the VIP branch passes false again, so only the
            // status category depends on the purchase.
            supportCategory.y(false);
            purchaseCategory.y(false);

            final PreferenceCategory statusCategory =
                    (PreferenceCategory) b.a("status_cate");
            final Preference purchasePreference = b.a("purchase_status");
            statusCategory.y(false);

            // Only the VIP check decides the status category and the purchase summary text.
            if (isVipPurchased(getContext())) {
                statusCategory.y(true);
                purchaseCategory.y(false);
                purchasePreference.x(
                        AccountUtils.sharedPrefs.getBoolean(
                                "donajslkdfjalk", false
                        ) ?
                                "Sponsor × VIP （已购买成功）" :
                                "VIP （已购买成功）"
                );
                supportCategory.y(false);
            }

            Preference batteryPreference = b.a("open_battery_optimize");
            Context batteryContext = getContext();
            // The API 23 test comes first, so isIgnoringBatteryOptimizations (added in API 23) is
            // never called on older systems. Passes true only when the app is not yet exempt.
            batteryPreference.y(
                    Build.VERSION.SDK_INT >= 23 &&
                            !((PowerManager) batteryContext.getSystemService
                                    (Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(
                                            batteryContext.getPackageName()));

            Preference nativeScanPref = b.a("native_scan2");
            if (!MainActivity.isNativeScanSupported()) {
                nativeScanPref.v();
                nativeScanPref.x("不支持。如OPPO系等系统不支持");
            }

            addScanCategory = (PreferenceCategory) b.a("add_scan");
            // Passes true from API 30, then false whenever native scanning is on.
            addScanCategory.y(Build.VERSION.SDK_INT >= 30);
            Preference dataPreference = b.a("scan_data");
            Preference obbPreference = b.a("scan_obb");
            SwitchPreference shizukuPreference = (SwitchPreference) b.a("shizuku");

            if (MainActivity.nativeScanEnabled) {
                addScanCategory.y(false);
            }

            // Below API 34 without Shizuku support, the Shizuku switch gets false and the data/obb
            // entries keep their state. In every other case it is the reverse and the Shizuku path
            // is set up.
            if (Build.VERSION.SDK_INT < 34 && !MainActivity.isShizukuSupported()) {
                shizukuPreference.y(false);
            } else {
                dataPreference.y(false);
                obbPreference.y(false);

                final String ok = getString(R.string.permission_have_granted);

                boolean isShizukuInstall = true;
                // 判断Shizuku是否已安装
                try {
                    // Throws NameNotFoundException when the Shizuku package is absent, which is
                    // what marks it as not installed.
                    getContext().getPackageManager().getApplicationInfo(
                            "moe.shizuku.privileged.api", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    isShizukuInstall = false;
                }
                if (!isShizukuInstall) {
                    shizukuPreference.v();
                    shizukuPreference.x(shizukuPreference.a.getString(R.string.shizuku_not_install_info));
                }

                // Checked after the install test, so when both apply this summary is the one that
                // stays.
                if (RepeatFileAdapter.preV11) {
                    shizukuPreference.v();
                    shizukuPreference.x(shizukuPreference.a.getString(R.string.shizuku_version_11));
                }

                // The state is checked off the main thread, and a second check is posted to the
                // main thread 300 ms later. Both get the same granted-text string.
                new Thread(new ShizukuStateChecker(this, shizukuPreference,
                        ok)).start();

                new Handler().postDelayed(
                        new n_2(2, this, shizukuPreference, ok), 300);

                shizukuPreference.e =
                        new ShizukuSwitchListener(this, shizukuPreference, ok);
            }

            // Runs last so the summaries reflect the permission state after the Shizuku setup
            // above.
            updatePermissionSummaries();
        }

        public final void updatePermissionSummaries() {
            Preference dataPref = b.a("scan_data");
            Preference obbPref = b.a("scan_obb");
            int dataCount = SelectionStore.authorizedDataApps.size();
            int obbCount = SelectionStore.authorizedObbApps.size();


            // Up to API 32 only the AppData flags matter and the method returns early. The per-app
            // counts are used from API 33 on.
            if (Build.VERSION.SDK_INT <= 32) {
                if (AppData.isDataAuthorized()) {
                    dataPref.x("已授权");
                    dataPref.v();
                }
                if (AppData.isObbAuthorized()) {
                    obbPref.x("已授权");
                    obbPref.v();
                }
                return;
            }


            // A count of zero leaves the summary as it was. Three authorized data apps give
            // "已授权3项".
            if (dataCount > 0) {
                dataPref.x("已授权" + dataCount + "项");
            }
            if (obbCount > 0) {
                obbPref.x("已授权" + obbCount + "项");
            }
        }

        public volatile boolean initialized = false;
        public ShizukuListener shizukuListener;
        public PermissionListener permissionListener;
        public PreferenceCategory addScanCategory;




        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // The request code selects which stored URI the grant is checked against: data for 6,
            // obb for 7.
            if (requestCode == dataRequestCode || requestCode == obbRequestCode) {
                boolean handled = ActivityResultUtils.handleResult(
                        requestCode == dataRequestCode ?
                                AppData.dataUri() :
                                AppData.obbUri(),
                        resultCode, data
                );

                // Summaries are refreshed and a rescan is broadcast only when the result was
                // handled.
                if (handled) {
                    updatePermissionSummaries();

                    Intent iin = new Intent("com.examplesoft.scanspeed.action.change_sdcard");
                    LocalBroadcaster.getInstance(getContext()).sendBroadcast(iin);
                }
            }
        }

        @Override public final void onDestroy() {
            if (shizukuListener != null) {
                // Removal happens while holding the list's own monitor, because ArrayList is not
                // synchronized and the list is a shared static.
                ArrayList listeners = RepeatFileAdapter.receivedListeners;
                synchronized (listeners) {
                    listeners.removeIf(new ListenerFilter(0, shizukuListener));
                }
            }
            if (permissionListener != null) {
                RepeatFileAdapter.removeResultListener(permissionListener);
            }
            // Listeners are detached before the superclass teardown so nothing is delivered to
            // this fragment during or after it.
            super.onDestroy();
        }
    }

    public static boolean isVipPurchased(Context ctx) {
        // The key is built from MainActivity.keyPrefix plus a fixed suffix, read from the private
        // "tomato" file, and defaults to false when absent.
        final String secret = MainActivity.keyPrefix + "VEXAMPLEIdevPKEY";
        return ctx.getSharedPreferences("tomato", 0).getBoolean(secret, false);
    }
}
