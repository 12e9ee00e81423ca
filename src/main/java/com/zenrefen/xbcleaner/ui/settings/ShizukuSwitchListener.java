/*
 * Decides whether the settings' Shizuku switch may turn on. Turning it off always passes. Turning
 * it on is refused with a toast when Shizuku doesn't answer, and accepted at once when permission
 * is already granted. Otherwise it is refused for now while a permission request goes out. The
 * answer to that request arrives in onRequestPermissionResult, which turns the switch on by itself
 * when the user grants.
 */
package com.zenrefen.xbcleaner.ui.settings;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import app.util.AppUtils;

import rikka.shizuku.Shizuku;

/**
 * The settings' "shizuku" switch: turning it on needs a running Shizuku and its permission, which
 * is asked for when missing; the switch follows the answer.
 */
public class ShizukuSwitchListener implements Preference.OnPreferenceChangeListener,
        Shizuku.OnRequestPermissionResultListener {

    public static final int REQUEST_CODE = 11;

    private final Fragment fragment;
    private final SwitchPreference preference;
    private final String grantedText;

    public ShizukuSwitchListener(Fragment fragment, SwitchPreference preference, String grantedText) {
        this.fragment = fragment;
        this.preference = preference;
        this.grantedText = grantedText;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        if (!(Boolean) newValue) {
            return true;
        }
        if (!Shizuku.pingBinder()) {
            AppUtils.showToast("Shizuku未运行，请先启动Shizuku");
            return false;
        }
        if (ShizukuStateChecker.isGranted()) {
            preference.setSummary(grantedText);
            return true;
        }
        Shizuku.addRequestPermissionResultListener(this);
        Shizuku.requestPermission(REQUEST_CODE);
        // Returning false keeps the switch off for now; onRequestPermissionResult turns it on only
        // if the user grants.
        return false;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, int grantResult) {
        // The listener is removed before anything else, so a later request adds it afresh. A
        // denial or a different request code leaves the switch off and shows no message.
        Shizuku.removeRequestPermissionResultListener(this);
        FragmentActivity activity = fragment.getActivity();
        if (requestCode == REQUEST_CODE && grantResult == PackageManager.PERMISSION_GRANTED && activity != null) {
            activity.runOnUiThread(() -> {
                preference.setChecked(true);
                preference.setSummary(grantedText);
            });
        }
    }
}
