package com.zenrefen.xbcleaner.ui.login;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.zenrefen.xbcleaner.R;

/** The loading dialog the account screens show while a server call runs. */
public class PasswordStore {
    private final AlertDialog dialog;

    private PasswordStore(Activity activity) {
        dialog = new AlertDialog.Builder(activity).setView(R.layout.dialog_loading).setCancelable(false).create();
    }

    public static PasswordStore getInstance(Activity activity) {
        return new PasswordStore(activity);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
