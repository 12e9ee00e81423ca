/*
 * Opens the system usage access settings screen from the dialog button and starts it for a result,
 * so the result returns to the checker's activity under requestCode.
 */
package app.main.storage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public class UsageAccessClickListener implements DialogInterface.OnClickListener {

    public final UsageStatsChecker checker;
    public final int requestCode;

    public UsageAccessClickListener(UsageStatsChecker checker, int requestCode) {
        this.checker = checker;
        this.requestCode = requestCode;
    }

    /**
     * checker.context must be an Activity for the cast inside this method to succeed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 通过创建一个Intent，指定它的action为android.settings.USAGE_ACCESS_SETTINGS，来打开使用情况访问设置界面
        Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // 使用startActivityForResult方法，启动这个Intent
        ((Activity) checker.context).startActivityForResult(intent, requestCode);
    }
}
