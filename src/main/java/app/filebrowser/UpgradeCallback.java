package app.filebrowser;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.server.Upgrade;

import n.d;
import n.e0;
import n.f;

public class UpgradeCallback implements f<Upgrade> {
    public final MainActivity activity;
    public UpgradeCallback(MainActivity activity){
        this.activity = activity;
    }
    @Override
    public void b(d<Upgrade> call, e0<Upgrade> response) {
        // Nothing happens unless this field equals 200, and failed calls are ignored as well.
        if (response.a.g == 200){
            Upgrade upgrade = response.b;
            if (upgrade.isShow()){
                PackageManager packageManager = activity.getPackageManager();
                int currentVersion;
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
                    currentVersion = packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // If the app's own package cannot be looked up, no dialog is shown.
                    return;
                }
                // Only a strictly higher version code is offered; an equal code counts as current.
                if (upgrade.getVersioncode() > currentVersion){
                    i.b.c.i_2.a builder = new i.b.c.i_2.a(activity);
                    builder.a.d = "有新版本可供更新!";
                    String text = upgrade.getText();
                    builder.a.f = text;
                    builder.a.i = "下次吧";
                    builder.a.j = null;
                    builder.d(android.R.string.ok, new OpenAppSettingsListener(this));
                    builder.f();
                }
            }
        }
    }

    @Override
    public void a(d<Upgrade> call, Throwable t) {

    }
}
