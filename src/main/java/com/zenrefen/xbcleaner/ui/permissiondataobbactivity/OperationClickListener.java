/*
 * Each click first sets the activity's authInProgress flag, true for auto and false for manual,
 * then either hands over to authNextApp or starts one picker itself.
 */
package com.zenrefen.xbcleaner.ui.permissiondataobbactivity;

import android.view.View;

import app.util.AppUtils;

/**
 * DataApps33Activity's two texts: manual (0) opens the folder picker for the first ticked app;
 * auto (1) goes through every ticked app, one picker after another.
 */
public class OperationClickListener implements View.OnClickListener {
    private final DataApps33Activity activity;
    private final int mode;

    public OperationClickListener(DataApps33Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // Auto mode leaves the whole sequence to the activity.
        if (mode == 1) {
            activity.authInProgress = true;
            activity.authNextApp();
            return;
        }
        activity.authInProgress = false;
        // The loop index is passed to startAuth so selectedPosition matches appList. With nothing
        // ticked, the loop ends without opening a picker.
        for (int i = 0; i < activity.appList.size(); i++) {
            if (activity.appList.get(i).selected) {
                activity.adapter.startAuth(i, activity.appList.get(i));
                return;
            }
        }
        AppUtils.showToast("请先勾选应用");
    }
}
