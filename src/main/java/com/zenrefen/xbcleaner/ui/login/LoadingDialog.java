/*
 * Wraps one non-cancelable AlertDialog built from dialog_loading. getInstance always makes a new
 * wrapper, so each caller must dismiss its own. Back cannot close it, so every path after show has
 * to reach dismiss.
 */
package com.zenrefen.xbcleaner.ui.login;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.zenrefen.xbcleaner.R;

/** The loading dialog the account screens show while a server call runs. */
public class LoadingDialog {
    private final AlertDialog dialog;

    private LoadingDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity).setView(R.layout.dialog_loading).setCancelable(false).create();
    }

    public static LoadingDialog getInstance(Activity activity) {
        return new LoadingDialog(activity);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
