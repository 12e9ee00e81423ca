/*
 * On click of an app row, shows a dialog titled with the app's name that asks whether to start it.
 * On OK, it asks the package manager for the package's launch intent and starts it from the
 * activity. Cancel only closes the dialog.
 */
package app.space.cleansoftware;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.zenrefen.xbcleaner.ui.spacefragment.cleansoftwareactivity.CleanSoftwareActivity;

import app.util.AppUtils;

public class LaunchAppListener implements View.OnClickListener {
    public final CleanSoftwareActivity.AppAdapter adapter;
    public final SoftwareInfo info;
    public LaunchAppListener(CleanSoftwareActivity.AppAdapter adapter, SoftwareInfo info)
    {
        this.adapter=adapter;
        this.info=info;
    }
    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(v.getContext())
                .setTitle(info.name)
                .setMessage("您要启动运行它吗？")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The intent is looked up when OK is pressed, not when the dialog opens,
                        // so an app removed in the meantime also yields null here.
                        Intent intent = adapter.activity.getPackageManager().getLaunchIntentForPackage(info.packageName);
                        //没有启动入口的应用无法启动
                        if (intent!=null) {
                            adapter.activity.startActivity(intent);
                        }else{
                            // The toast tells the user the app cannot be started.
                            AppUtils.showToast("无法启动");
                        }
                    }}).show();
    }
}
