/*
 * Tells whether this Android version needs folder grants, names the tree URIs of Android/data and
 * Android/obb on primary storage, and stores or checks grants for them. A caller launches the
 * system folder picker and passes its result to handleResult, which persists read and write access
 * for the asked tree. Later, isGranted looks for that exact tree among the persisted permissions,
 * so a grant survives restarts.
 */
package com.zenrefen.xbcleaner.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;

import app.util.AppUtils;

/**
 * The settings' whole-folder grants of Android/data and Android/obb below API 33: the system
 * folder picker's answer is kept as a persisted uri permission and read back from there.
 */
public class TreeGrant {

    /** From Android 11 on, Android/data and Android/obb are reached only through a folder grant. */
    public static boolean needsSafAccess() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static Uri dataUri() {
        return Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
    }

    public static Uri obbUri() {
        return Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fobb");
    }

    /**
     * Only an exact URI match with write access counts; a read-only grant, or a grant on another
     * folder, returns false.
     */
    public static boolean isGranted(Context context, Uri tree) {
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().equals(tree) && permission.isWritePermission()) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the picked folder when it is the asked one; another folder is refused with a toast. */
    public static boolean handleResult(Context context, Uri tree, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return false;
        }
        if (!tree.equals(data.getData())) {
            // The tree's decoded last segment reads primary:Android/data, so cutting the prefix
            // makes the toast name Android/data (or Android/obb).
            AppUtils.showToast("路径选择错误，请选择" + tree.getLastPathSegment().substring("primary:".length()) + "目录");
            return false;
        }
        // Both flags must match those the picker granted, or the system refuses to persist them.
        context.getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return true;
    }
}
