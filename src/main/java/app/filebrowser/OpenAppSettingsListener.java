/*
 * Dialog button listener that opens the app page for a fixed package name, using the activity held
 * by the UpgradeCallback host.
 */
package app.filebrowser;

import android.content.DialogInterface;

import app.util.AppUtils;

public final class OpenAppSettingsListener implements DialogInterface.OnClickListener {
    public final UpgradeCallback host;

    public OpenAppSettingsListener(UpgradeCallback host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppUtils.openAppPage(host.activity, "com.example.filecleaner");
    }
}
