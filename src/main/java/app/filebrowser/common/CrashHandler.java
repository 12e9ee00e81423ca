package app.filebrowser.common;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.zenrefen.xbcleaner.App;
import com.zenrefen.xbcleaner.ui.bugfeedbackactivity.AwakenBugFeedbackActivityService;

import app.main.storage.Preferences;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局未捕获异常处理：把异常信息（时间、设备、版本、堆栈）写入日志文件，记下日志路径，
 * 启动 AwakenBugFeedbackActivityService 发出通知（id 22，点开是 BugFeedbackActivity），
 * 再交给之前的默认处理器。MainActivity 下次启动时读取并显示这份日志。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final App app;

    public CrashHandler(App app) {
        this.app = app;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // 优先放在外部私有目录，不可用时放在内部 files 目录
            File dir = app.getExternalFilesDir(null);
            if (dir == null)
                dir = app.getFilesDir();
            // Formatted in the device's locale and time zone, for the first line of the report.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            // The file name carries the current milliseconds, so later crashes do not overwrite
            // earlier logs.
            File logFile = new File(dir, "bug_" + System.currentTimeMillis() + ".log");
            PrintWriter out = new PrintWriter(new FileWriter(logFile));
            out.println("时间：" + time);
            out.println("设备：" + Build.MANUFACTURER + " " + Build.MODEL + "，Android " + Build.VERSION.RELEASE + "（API " + Build.VERSION.SDK_INT + "）");
            // The version lookup has its own catch, so a failure there only drops the version line
            // and the thread name and stack trace are still written.
            try {
                PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                out.println("版本：" + info.versionName + "（" + info.versionCode + "）");
            } catch (Exception ignored) {
            }
            out.println("线程：" + thread.getName());
            throwable.printStackTrace(out);
            // Closing flushes the report before its path is stored, so the stored path names a
            // fully written file.
            out.close();
            Preferences.setBugLogPath(logFile.getAbsolutePath());
            // 通知用户发生了BUG
            ContextCompat.startForegroundService(app, new Intent(app, AwakenBugFeedbackActivityService.class));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // This runs outside the try, so the previous handler is reached whatever happened above.
        if (app.previousExceptionHandler != null)
            app.previousExceptionHandler.uncaughtException(thread, throwable);
    }
}
