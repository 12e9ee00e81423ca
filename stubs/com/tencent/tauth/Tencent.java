package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;

/**
 * Stand-in for the Tencent QQ open SDK's Tencent class (the registry does not serve the SDK): only the
 * members the app calls. A share starts the installed QQ app (com.tencent.mobileqq) for a result, and
 * onActivityResultData hands that result to the listener; without a QQ app the listener hears so.
 */
public class Tencent {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_SHARE = 0x5151;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-1, "没有安装QQ", null));
            return;
        }
        // Shares as plain text through ACTION_SEND, with the summary and URL joined by a space,
        // where the SDK sends QQ its own share request.
        Intent share = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.getString(QQShare.SHARE_TO_QQ_TITLE))
                .putExtra(Intent.EXTRA_TEXT, params.getString(QQShare.SHARE_TO_QQ_SUMMARY) + " "
                        + params.getString(QQShare.SHARE_TO_QQ_TARGET_URL))
                .putExtras(params);
        activity.startActivityForResult(share, REQUEST_SHARE);
    }

    /** True when the result is a share's: the listener hears it as done (RESULT_OK) or cancelled. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_SHARE) {
            return false;
        }
        if (listener != null) {
            if (resultCode == Activity.RESULT_OK) {
                listener.onComplete(data == null ? null : data.getExtras());
            } else {
                listener.onCancel();
            }
        }
        return true;
    }
}
