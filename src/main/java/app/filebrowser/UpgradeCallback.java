/*
 * Handles the Retrofit reply to an upgrade check. When the server marks the upgrade as shown and
 * its version code is above the installed one, it shows a dialog with the server's text.
 * Confirming hands control to OpenAppSettingsListener, and the negative button only closes the
 * dialog. A hidden upgrade or an equal or lower version leaves the screen unchanged.
 */
package app.filebrowser;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.server.Upgrade;

import androidx.appcompat.app.AlertDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpgradeCallback implements Callback<Upgrade> {
    public final MainActivity activity;
    public UpgradeCallback(MainActivity activity){
        this.activity = activity;
    }
    @Override
    public void onResponse(Call<Upgrade> call, Response<Upgrade> response) {
        // Nothing happens unless the status code is 200, and failed calls are ignored as well.
        if (response.code() == 200){
            Upgrade upgrade = response.body();
            if (upgrade.isShow()){
                PackageManager packageManager = activity.getPackageManager();
                int currentVersion;
                try {
                    // Flags of 0 return basic package info, which is enough to read versionCode.
                    PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
                    currentVersion = packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // If the app's own package cannot be found, the check stops without showing a
                    // dialog.
                    return;
                }
                // The comparison is strict: server 12 against installed 12 shows nothing, while 13
                // shows the dialog.
                if (upgrade.getVersioncode() > currentVersion){
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("有新版本可供更新!");
                    String text = upgrade.getText();
                    builder.setMessage(text);
                    builder.setNegativeButton("下次吧", null);
                    builder.setPositiveButton(android.R.string.ok, new OpenAppSettingsListener(this));
                    builder.show();
                }
            }
        }
    }

    @Override
    public void onFailure(Call<Upgrade> call, Throwable t) {

    }
}
