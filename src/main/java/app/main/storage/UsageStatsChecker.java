/*
 * Reports whether the app may read usage statistics by asking AppOpsManager about the usage-stats
 * operation for the app's own uid and package.
 */
package app.main.storage;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

public class UsageStatsChecker {
    public Context context;

    public UsageStatsChecker(Context context) {
        this.context = context;
    }

    /**
     * Only MODE_ALLOWED gives true; MODE_IGNORED and MODE_DEFAULT both give false here.
     */
    public boolean hasUsageStatsPermission() {
        // 通过使用上下文获取一个AppOpsManager的实例，它可以管理应用程序的操作权限
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

        // 使用checkOpNoThrow方法，传入一个操作码，一个用户ID，和一个包名，来检查当前应用程序是否有该权限
        // 操作码为OPSTR_GET_USAGE_STATS，表示使用情况统计权限
        // 用户ID为Process.myUid()，表示当前进程的用户ID
        // 包名为context.getPackageName()，表示当前应用程序的包名
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());

        // 如果返回值为MODE_ALLOWED，表示当前应用程序有该权限，返回true，否则返回false
        return mode == AppOpsManager.MODE_ALLOWED;
    }

}
