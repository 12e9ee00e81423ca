/*
 * Receives the outcome of a QQ share. Completion shows a toast, stores a time eight days ahead
 * under its preference key and closes the screen; an error or a cancellation only shows a toast.
 */
package com.zenrefen.xbcleaner.ui.useraward;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import app.main.storage.Preferences;
import app.util.AppUtils;

/** How a QQ share of the award task ended; a finished share earns the reward WXEntryActivity gives for WeChat. */
public class ShareListener implements IUiListener {

    private final Activity activity;

    public ShareListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object response) {
        AppUtils.showToast("分享完成，奖励已到账");
        // 1000 × 60 × 60 × 24 × 8 = 691,200,000 ms, so the stored value is an absolute time eight
        // days from now. It overwrites whatever the key held; nothing is added to it.
        long addMs = System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 8;
        Preferences.prefs.edit().putLong("usdafse_expifasdfare_tifsdameee", addMs).apply();
        activity.finish();
    }

    @Override
    public void onError(UiError error) {
        AppUtils.showToast("分享失败：" + error.errorMessage);
    }

    @Override
    public void onCancel() {
        AppUtils.showToast("分享已取消");
    }
}
