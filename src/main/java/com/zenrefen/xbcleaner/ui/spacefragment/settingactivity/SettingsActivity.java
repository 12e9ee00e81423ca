/*
 * Shows the app's settings screen: the activity inflates its layout, puts a preference fragment
 * into the settings container on first creation, and sets the toolbar as an action bar whose up
 * arrow closes the screen. The nested fragment loads its entries from an XML resource and reacts
 * to clicks by preference key. Depending on the key, it copies a summary to the clipboard, stores
 * flags in shared preferences, or launches other apps and store pages through intents. Clicks with
 * any other key get only the base class's default handling.
 */
package com.zenrefen.xbcleaner.ui.spacefragment.settingactivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zenrefen.xbcleaner.R;

import app.filebrowser.ThemedActivity;
import app.main.storage.Preferences;
import app.util.AppUtils;

public class SettingsActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // On recreation the fragment manager restores the existing fragment from saved state, so a
        // new one is added only on first creation; replacing again would throw away the restored
        // instance.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.settings, new SettingsFragment());
            transaction.commit();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow, whose clicks arrive in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            // Up simply finishes this activity rather than navigating to a parent, and returning
            // true marks the event as consumed.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            switch (preference.getKey()){
                case "communication":{
                    ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(CLIPBOARD_SERVICE);
                    // The preference's summary is copied as plain text, not its title; the label
                    // only describes the clip.
                    ClipData clipData = ClipData.newPlainText("EMAIL", preference.getSummary());
                    clipboard.setPrimaryClip(clipData);
                    AppUtils.showToast("已复制");
                    break;
                }
                case "alipay_juanzheng":{
                    // The flag is written before the install check below, so it is stored even
                    // when the client is missing and no page opens.
                    Preferences.prefs.edit().putBoolean("donajslkdfjalk",true).apply();
                    AppUtils.showToast("谢谢您");

                    // Open the payment page only when the Alipay client is installed
                    Activity activity = getActivity();
                    boolean isInstalled = false;
                    try {
                        // getPackageInfo throws NameNotFoundException for a package that is not
                        // installed, which leaves isInstalled false and leads to the toast in the
                        // else branch.
                        PackageInfo packageInfo = activity.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
                        isInstalled = packageInfo != null;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (isInstalled){
                        try {
                            // The URL passes through AppUtils.normalizeUrl before parsing. If no
                            // app handles the view intent, the ActivityNotFoundException is only
                            // logged.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.normalizeUrl(
                                    "HTTPS://QR.ALIPAY.COM/PAYMENT_CODE_PLACEHOLDER"))));
                        } catch (
                                ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }else {
                        AppUtils.showToast("没有安装支付宝客户端");
                    }
                    break;
                }
                case "good_repu":{
                    AppUtils.openAppPage(getContext(),"com.example.cleaner");
                    // Unlike the alipay_juanzheng case, this flag is written after the page is
                    // opened.
                    Preferences.prefs.edit().putBoolean("good_reputation",true).apply();
                    break;
                }
                case "good_time_tracker": {
                    String brand = Build.BRAND;
                    Log.e("TAG", "品牌：" + brand);
                    // Huawei devices open the listing in Huawei's own app market
                    switch (brand) {
                        case "HUAWEI":
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=" + "com.example.tomatotimetracker"));
                            // setPackage limits the market intent to that one store app, so no
                            // other app can resolve it.
                            intent.setPackage("com.huawei.appmarket");
                            startActivity(intent);
                            break;
                        default:
                            AppUtils.openAppPage(getContext(), "com.example.tomatotimetracker");
                    }
                    break;
                }
            }
            // Every click, whether handled above or not, still goes through the base
            // implementation, and its return value is passed back.
            return super.onPreferenceTreeClick(preference);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }
    }
}
