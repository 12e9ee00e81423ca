/*
 * Turns the settings' Shizuku switch on and shows the granted text once Shizuku answers and has
 * granted this app; it never turns the switch off. isGranted is the shared test, which
 * ShizukuSwitchListener also uses. run applies that test and posts the switch change to the UI
 * thread, so run itself may be called from any thread.
 */
package com.zenrefen.xbcleaner.ui.settings;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.SwitchPreference;

import rikka.shizuku.Shizuku;

/**
 * Reads Shizuku's state for the settings' "shizuku" switch: on and marked granted only while
 * Shizuku runs and has granted this app; otherwise the switch is left as it is.
 */
public class ShizukuStateChecker implements Runnable {

    private final Fragment fragment;
    private final SwitchPreference preference;
    private final String grantedText;

    public ShizukuStateChecker(Fragment fragment, SwitchPreference preference, String grantedText) {
        this.fragment = fragment;
        this.preference = preference;
        this.grantedText = grantedText;
    }

    /**
     * The checks short-circuit: nothing else is asked while pingBinder is false, and a server
     * older than v11 counts as not granted.
     */
    public static boolean isGranted() {
        return Shizuku.pingBinder() && !Shizuku.isPreV11()
                && Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void run() {
        if (!isGranted()) {
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        // A fragment without an activity drops the result, and the switch is left as it was.
        if (activity != null) {
            activity.runOnUiThread(() -> {
                preference.setChecked(true);
                preference.setSummary(grantedText);
            });
        }
    }
}
