package app.space.cleansoftware;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.zenrefen.xbcleaner.ui.spacefragment.cleansoftwareactivity.CleanSoftwareActivity;

/**
 * Hands uninstalling to the system. ACTION_DELETE with a package: URI opens the system's uninstall
 * confirmation, where the user decides.
 */
public class UninstallListener implements View.OnClickListener {
    public final CleanSoftwareActivity.AppAdapter activityEntry;
    public final SoftwareInfo info;
    public UninstallListener(CleanSoftwareActivity.AppAdapter activityEntry, SoftwareInfo info)
    {
        this.activityEntry=activityEntry;
        this.info=info;
    }
    @Override
    public void onClick(View v) {
        Log.e("TAG", "选择的: "+info.packageName);
        Intent i = new Intent(Intent.ACTION_DELETE);
        i.setData(Uri.parse("package:"+info.packageName));
        // NEW_TASK starts the system uninstall screen in its own task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityEntry.activity.startActivity(i);
    }
}
