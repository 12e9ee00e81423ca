/*
 * Deletes a list of user-confirmed paths on a background thread with no protection check, posting
 * each path and its percentage to a CleanProgressDialog on the UI thread. Results go into the
 * FileCleaner's shared lists, and once every path is handled the dialog closes, failures or
 * success are reported, and the callback receives deletedPaths.
 */
package j.f.a.clean;

import android.app.Activity;

import app.util.AppUtils;

import java.io.File;
import java.util.List;

public class CleanWorker implements Runnable {
    public final List paths;
    public final FileCleaner cleaner;
    public final CleanProgressDialog dialog;

    public CleanWorker(FileCleaner cleaner, List paths, CleanProgressDialog dialog) {
        this.cleaner = cleaner;
        this.paths = paths;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        final int size = paths.size();
        for (final String path : (List<String>) paths) {
            // A stop sets this flag; returning here also skips the final UI step, so no report or
            // callback follows a cancel.
            if (cleaner.cancelled) {
                return;
            }
            cleaner.processedCount++;
            final File file = new File(path);
            ((Activity) cleaner.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String message = file.isDirectory() ? "正在清理文件夹:" + path + "\n可能会久些，请耐心等待!" : "正在清理文件:" + path;
                    dialog.messageText.setText(message);
                    // processedCount must start at 0 for this pass; with 3 of 4 paths done, 3 *
                    // 1.0f / 4 * 100 gives 75.
                    int progress = (int) (cleaner.processedCount * 1.0f / size * 100);
                    dialog.progressBar.setProgress(progress);
                }
            });
            if (file.isDirectory()) {
                cleaner.deleteRecursive(file);
            } else {
                cleaner.deleteAndUnindex(file);
            }
            // Existence after the attempt decides the outcome, not the delete result.
            if (file.exists()) {
                cleaner.failedFiles.add(file);
            } else {
                cleaner.deletedPaths.add(path);
            }
        }
        ((Activity) cleaner.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                if(cleaner.failedFiles.size()>0){
                    FileCleaner.showFailureDialog(cleaner, cleaner.failedFiles);
                }else {
                    AppUtils.showToast("删除成功");
                }
                if (cleaner.callback != null) {
                    cleaner.callback.onFinished(cleaner.deletedPaths);
                }
            }
        });
    }
}
