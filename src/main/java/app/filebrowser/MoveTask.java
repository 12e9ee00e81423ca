/*
 * Runs FileUtils.moveFile off the main thread and posts the result back to the UI thread through a
 * NotifyRunnable.
 */
package app.filebrowser;

import android.app.Activity;

import java.io.File;

import app.main.storage.FileUtils;

public class MoveTask implements Runnable {
    public final MoveClickListener listener;
    public final File source;
    public final File target;

    public MoveTask(MoveClickListener listener, File source, File target) {
        this.listener = listener;
        this.source = source;
        this.target = target;
    }

    @Override
    public void run() {
        // 尝试移动源文件到目标文件夹
        boolean success = FileUtils.moveFile(source, target);
        // 在主线程中通知结果
        ((Activity) listener.view.getContext()).runOnUiThread(new NotifyRunnable(this,success));
    }
}
