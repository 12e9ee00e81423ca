/*
 * Shows the app's settings screen: the activity hosts a preference fragment, rebuilds it on each
 * resume, and finishes when the toolbar's up arrow is pressed. The fragment inflates the
 * preference tree. It then sets visibility, summaries and enabled states from stored flags, the
 * SDK level, battery optimisation, native scan support and the Shizuku state. Clicks are routed by
 * preference key to other screens, the clipboard, the storage tree picker or local broadcasts.
 * Storage grants come back through onActivityResult, which refreshes the scan summaries with
 * updateScanStatus and broadcasts a rescan request. onDestroy unregisters the Shizuku listeners
 * the fragment stored.
 */
package com.zenrefen.xbcleaner.ui.activities.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.MenuItem;

import androidx.documentfile.provider.DocumentFile;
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
import com.zenrefen.xbcleaner.ui.settings.ShizukuStateChecker;
import com.zenrefen.xbcleaner.ui.settings.ShizukuSwitchListener;
import com.zenrefen.xbcleaner.ui.settings.TreeGrant;
import com.zenrefen.xbcleaner.ui.vipobtain.VIPObtainActivity;

import rikka.shizuku.Shizuku;

public class SettingsActivity extends ThemedActivity {

    public SettingsActivity() {
        super(0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one; onResume replaces it again right after either way.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }
        // The toolbar is installed first so getSupportActionBar returns it; the up arrow enabled
        // here is handled in onOptionsItemSelected.
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The fragment is replaced on every resume so that onCreatePreferences runs again and login, purchase,
        // battery and permission states are worked out afresh after the user comes back from
        // another screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
    }

    /**
     * This fragment builds the settings tree in onCreatePreferences and handles clicks, storage permission results
     * and listener removal on destroy.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        // Android/data 扫描权限请求码
        public final int dataRequestCode = 6;
        // OBB(Android/obb)扫描权限请求码
        public final int obbRequestCode = 7;

        /**
         * Kept in a field so the native_scan2 click handler can show or hide this category without
         * looking it up again.
         */
        public PreferenceCategory addScanCategory;
        public volatile boolean initialized = false;

        /**
         * Stored so onDestroy can remove it from Shizuku's permission result listeners.
         */
        public ShizukuSwitchListener shizukuSwitchListener;
        /**
         * Removed from Shizuku in onDestroy whenever it is non-null.
         */
        public Shizuku.OnBinderReceivedListener binderReceivedListener;

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.later_preferences, rootKey);

            // The purchase category hides only when is_login and the flag are both true. The
            // other-app category shows only when the usage count is above 5 and that flag is
            // false: a count of 6 with the flag unset shows it, while a count of 5 hides it. The
            // casts require these keys to be categories in the XML.
            SharedPreferences prefs = Preferences.prefs;
            ((PreferenceCategory)findPreference("vip_purchase_cate"))
                    .setVisible(!(prefs.getBoolean("is_login", false) && prefs.getBoolean("vhastlsjdaio_ifasdlfsfwp", false)));
            ((PreferenceCategory)findPreference("my_other_app"))
                    .setVisible(Preferences.getUsageCount()>5L && !prefs.getBoolean("vhastlsjdaio_ifasdlfsfwp", false));
            Preference purchaseSupport = (PreferenceCategory)findPreference("support_cate");
            Preference purchaseCate = (PreferenceCategory)findPreference("purchase_cate");
            // Both categories start hidden, and no branch below shows them again.
            purchaseSupport.setVisible(false);
            purchaseCate.setVisible(false);
            Preference purchaseStatusCate = (PreferenceCategory)findPreference("status_cate");
            Preference purchaseStatus = findPreference("purchase_status");
            // The status category shows only when isVipUnlocked reads true, and its summary text
            // then depends on the flag saved by the donation click.
            purchaseStatusCate.setVisible(false);
            if (isVipUnlocked(getContext())) {
                purchaseStatusCate.setVisible(true);
                purchaseCate.setVisible(false);
                purchaseStatus.setSummary(prefs.getBoolean("donajslkdfjalk",false)?
                        "Sponsor × VIP （已购买成功）":"VIP （已购买成功）");
                purchaseSupport.setVisible(false);
            }

            Preference batteryPreference = findPreference("open_battery_optimize");
            Context context = getContext();
            // Defaults to true, so below API 23, where this check does not exist, the battery
            // entry stays hidden; it shows only while the app is still under battery optimisation.
            boolean isIgnoring = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                String packageName = context.getPackageName();
                isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
            }
            batteryPreference.setVisible(!isIgnoring);

            Preference nativeScanPreference = findPreference("native_scan2");
            boolean nativeScanSupported = MainActivity.isNativeScanSupported();
            // An unsupported device gets the switch greyed out with an explanatory summary, while
            // its checked state stays as loaded.
            if(!nativeScanSupported) {
                nativeScanPreference.setEnabled(false);
                nativeScanPreference.setSummary("不支持。如OPPO系等系统不支持");
            }

            // The category of extra scan grants shows only from API 30, and it is hidden again
            // just below when native scanning is on.
            addScanCategory = findPreference("add_scan");
            addScanCategory.setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R);

            Preference dataPreference = findPreference("scan_data");
            Preference obbPreference = findPreference("scan_obb");
            SwitchPreference shizukuPreference = findPreference("shizuku");
            if(MainActivity.nativeScanEnabled){
                addScanCategory.setVisible(false);
            }
            // Below API 34, and while Shizuku is not running, the shizuku switch is passed false.
            // Otherwise the data and obb entries are passed false and the Shizuku route is set up
            // instead.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !MainActivity.isShizukuSupported()){
                shizukuPreference.setVisible(false);
            } else {
                dataPreference.setVisible(false);
                obbPreference.setVisible(false);
                // This granted text is handed to both state checkers and to the switch listener.
                String permissionText = getString(R.string.permission_have_granted);
                // Looking up the Shizuku manager package tells whether it is installed; a
                // NameNotFoundException disables the switch and explains why.
                try{
                    Context mContext = getContext();
                    PackageManager pm = mContext.getPackageManager();
                    pm.getApplicationInfo("moe.shizuku.privileged.api",0);
                }catch (PackageManager.NameNotFoundException e){
                    shizukuPreference.setEnabled(false);
                    shizukuPreference.setSummary(shizukuPreference.getContext().getString(R.string.shizuku_not_install_info));
                }
                // This runs after the install check, so when Shizuku is before v11 its version message
                // replaces the not-installed one.
                if(Shizuku.isPreV11()){
                    shizukuPreference.setEnabled(false);
                    shizukuPreference.setSummary(shizukuPreference.getContext().getString(R.string.shizuku_version_11));
                }
                // The state is checked twice: immediately on a worker thread, and again 300 ms
                // later through a Handler bound to the looper of the thread running
                // onCreatePreferences.
                new Thread(new ShizukuStateChecker(this, shizukuPreference, permissionText)).start();
                new Handler().postDelayed(new ShizukuStateChecker(this, shizukuPreference, permissionText), 300L);
                // One listener object serves as the switch's change listener and is also kept in
                // the field, so onDestroy can unregister it from Shizuku.
                shizukuPreference.setOnPreferenceChangeListener(shizukuSwitchListener = new ShizukuSwitchListener(this, shizukuPreference, permissionText));
            }

            // Runs last so the data and obb summaries reflect grants already held, even when those
            // entries are hidden.
            updateScanStatus();
        }

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only the two storage tree requests are handled here. When TreeGrant.handleResult
            // returns false, nothing is refreshed or broadcast.
            if (requestCode == dataRequestCode || requestCode == obbRequestCode) {
                if (!TreeGrant.handleResult(getContext(), requestCode == dataRequestCode ?
                        TreeGrant.dataUri() : TreeGrant.obbUri(), resultCode, data)) {
                    return;
                }
                updateScanStatus();
                // The local broadcast tells receivers in this process that storage access changed
                // so they rescan; unlike the native_scan2 click, it carries no have_toast extra.
                Intent intent = new Intent("com.example.scanspeed.action.change_sdcard");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }

        @Override
        public final boolean onPreferenceTreeClick(Preference preference) {
            String key = preference.getKey();
            Intent intent;

            // Every clickable preference needs a key, since switching on a null string throws a
            // NullPointerException.
            switch (key){
                case "scan_data":
                    // From API 33 the data entry opens a per-app screen flagged with isData
                    // instead of the tree picker. Below that, the picker opens only when
                    // TreeGrant.needsSafAccess is true; otherwise the click does nothing here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent = new Intent(getContext(), DataApps33Activity.class);
                        intent.putExtra("isData", true);
                        startActivity(intent);
                        break;
                    }
                    if(TreeGrant.needsSafAccess()){
                        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        // The initial URI points the system picker at Android/data on primary
                        // external storage, and the chosen tree comes back to onActivityResult
                        // under dataRequestCode.
                        Uri enteredUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
                        DocumentFile documentsFile = DocumentFile.fromTreeUri(getContext(), enteredUri);
                        intent.putExtra( "android.provider.extra.INITIAL_URI", documentsFile.getUri());
                        startActivityForResult(intent, dataRequestCode);
                        break;
                    }
                    break;
                case "scan_obb":
                    // Same flow as scan_data, but with the isObb extra and obbRequestCode for the
                    // obb folder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent = new Intent(getContext(), DataApps33Activity.class);
                        intent.putExtra("isObb", true);
                        startActivity(intent);
                        break;
                    }
                    if(TreeGrant.needsSafAccess()){
                        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        Uri enteredUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fobb");
                        DocumentFile documentsFile = DocumentFile.fromTreeUri(getContext(), enteredUri);
                        intent.putExtra( "android.provider.extra.INITIAL_URI", documentsFile.getUri());
                        startActivityForResult(intent, obbRequestCode);
                        break;
                    }
                    break;
                case "native_scan2":
                    SwitchPreference nativeScanSwitchPreference = (SwitchPreference)preference;
                    // By the time the tree click is reported, the switch has already toggled, so
                    // isChecked is the new state.
                    boolean enabled = nativeScanSwitchPreference.isChecked();
                    // addScanCategory is null until onCreatePreferences has run.
                    if(addScanCategory!=null){
                        addScanCategory.setVisible(!enabled);
                    }
                    // This static flag is read on the next rebuild of onCreatePreferences, so the add_scan
                    // category stays in step with the switch.
                    MainActivity.nativeScanEnabled = enabled;
                    AppUtils.showToast(enabled ? "已启用原生扫描，正在重新扫描" : "已关闭原生扫描，正在重新扫描");
                    intent = new Intent("com.example.scanspeed.action.change_sdcard");
                    intent.putExtra("have_toast", true);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    break;
                case "communication":
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied text is the entry's summary, so changing that summary in the XML
                    // changes what lands on the clipboard.
                    cmb.setPrimaryClip(ClipData.newPlainText("EMAIL", preference.getSummary()));
                    AppUtils.showToast("已复制");
                    break;
                case "qq_group_number":
                    ClipboardManager cmb2 = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb2.setPrimaryClip(ClipData.newPlainText("qq_com", preference.getSummary()));
                    AppUtils.showToast("已复制");
                    break;
                case "vip_purchase":
                    intent = new Intent(getContext(), VIPObtainActivity.class);
                    startActivity(intent);
                    break;
                case "questionnaire":
                    // The dismiss flag is saved before the screen opens, so it stays set even if
                    // the user backs out at once.
                    Preferences.prefs.edit().putBoolean("QUESTIONNAIRE_DISMISS", true).apply();
                    intent = new Intent(getContext(), QuestionnaireActivity.class);
                    startActivity(intent);
                    break;
                case "open_battery_optimize":
                    AppUtils.openBatteryOptimization(getContext());
                    break;
                case "alipay_juanzheng":
                    // The flag is saved whether or not a donation is made. onCreatePreferences later uses it to
                    // choose the "Sponsor × VIP" status text.
                    Preferences.prefs.edit().putBoolean("donajslkdfjalk",true).apply();
                    AppUtils.showToast("谢谢您");
                    AppUtils.openAlipay(getActivity());
                    break;
                case "read_privacy":
                    intent = new Intent(getContext(), PrivacyActivity.class);
                    getContext().startActivity(intent);
                    break;
                case "purchase":
                    // The cast holds because this fragment is placed only in SettingsActivity's
                    // container, by onCreate and onResume.
                    PurchaseActivity.checkVersion((SettingsActivity)getContext());
                    break;
                case "personal_center":
                    // Logged-in users go to the personal center; everyone else is sent to the
                    // login screen first.
                    if(Preferences.isLoggedIn()){
                        intent = new Intent(getContext(), PersonalCenterActivity.class);
                    } else {
                        intent = new Intent(getContext(), LoginActivity.class);
                    }
                    startActivity(intent);
                    break;
                case "good_repu":
                    AppUtils.openAppPage(getContext(),"com.sampleapps.cleaner");
                    // The flag is written right after the store page is requested, with no check
                    // on whether anything was done there.
                    Preferences.prefs.edit().putBoolean("good_reputation", true).apply();
                    break;
                case "good_time_tracker":
                    AppUtils.openAppPage(getContext(),"cn.timetr.android");
                    break;
                case "uninstall":
                    // 卸载入口打开系统的卸载界面，卸载本应用
                    startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getContext().getPackageName())));
                    break;
                case "app_beian":
                    // Opens a fixed web page in whatever app handles VIEW intents for it.
                    String uriString = "https://beian.miit.gov.cn/";
                    Intent intent2 = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(uriString));
                    startActivity(intent2);
                    break;
            }
            // Every case falls through to the base handler, and its result is returned, so default
            // handling such as fragment-launching preferences still applies.
            return super.onPreferenceTreeClick(preference);
        }

        /**
         * Up to API 32, each of the data and obb entries is marked granted and disabled once
         * TreeGrant reports a grant for its tree; an entry without one keeps its summary. From API
         * 33 the summaries show how many entries FileStore's SAF maps hold: three data entries
         * give the granted text followed by 3. The entries stay enabled so more can be added, and
         * an empty map leaves the XML summary untouched. This runs after inflation and after each
         * successful grant result.
         */
        public final void updateScanStatus() {
            Preference dataPreference = findPreference("scan_data");
            Preference obbPreference = findPreference("scan_obb");
            int dataSize = FileStore.dataSafMap.size();
            int obbSize = FileStore.obbSafMap.size();
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2){
                if (TreeGrant.isGranted(getContext(), TreeGrant.dataUri())) {
                    dataPreference.setSummary("已授权");
                    dataPreference.setEnabled(false);
                }
                if(TreeGrant.isGranted(getContext(), TreeGrant.obbUri())){
                    obbPreference.setSummary("已授权");
                    obbPreference.setEnabled(false);
                }
            } else {
                if(dataSize>0){
                    dataPreference.setSummary("已授权"+dataSize+"项");
                }
                if(obbSize>0){
                    obbPreference.setSummary("已授权"+obbSize+"项");
                }
            }
        }

        @Override
        public final void onDestroy() {
            // Both listeners are removed before super.onDestroy so Shizuku stops calling into a
            // fragment that is gone; a null field means that listener was never set.
            if(binderReceivedListener != null){
                Shizuku.removeBinderReceivedListener(binderReceivedListener);
            }
            if(shizukuSwitchListener != null){
                Shizuku.removeRequestPermissionResultListener(shizukuSwitchListener);
            }
            super.onDestroy();
        }
    }

    /**
     * The VIP flag lives in the "tomato" preferences, not Preferences.prefs. Its key is
     * MainActivity.keyPrefix plus a fixed suffix, and it is false when absent.
     */
    public static boolean isVipUnlocked(Context context) {
        // Read afresh on every onCreatePreferences rebuild, so a purchase recorded elsewhere shows
        // after the next resume.
        String key = MainActivity.keyPrefix + "VSAMPLEIappsPKEY";
        return context.getSharedPreferences("tomato", MODE_PRIVATE)
                .getBoolean(key, false);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the toolbar's up arrow enabled in onCreate; finishing returns to
        // whichever screen started this one, not to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
