/*
 * On click, sends the system an ACTION_DELETE intent with a package: URI for the row's app, which
 * opens the platform's uninstall confirmation; nothing here waits for or checks the result.
 */
package app.space.cleansoftware;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.zenrefen.xbcleaner.ui.spacefragment.cleansoftwareactivity.CleanSoftwareActivity;

public class UninstallListener implements View.OnClickListener {
    public final CleanSoftwareActivity.AppAdapter adapter;
    public final SoftwareInfo info;
    public UninstallListener(CleanSoftwareActivity.AppAdapter adapter, SoftwareInfo info)
    {
        this.adapter=adapter;
        this.info=info;
    }
    @Override
    public void onClick(View v) {
        Log.e("TAG", "选择的: "+info.packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:"+info.packageName));
        // This flag starts the uninstall screen in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adapter.activity.startActivity(intent);
    }
}
