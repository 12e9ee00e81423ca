/*
 * Deletes a list of folders that should be empty on a background thread, while a
 * CleanProgressDialog shows the current path and percentage. Stop sets cancelled, which the worker
 * checks before each folder. After the loop, the UI thread removes the folders actually deleted
 * from FileStore.fileIndex and FileStore.emptyFolderPaths, closes the dialog and calls callback. A
 * stopped run skips that final step, so neither the index nor callback learns of folders already
 * deleted.
 */
package j.f.a.clean;

import androidx.fragment.app.FragmentActivity;

import app.filebrowser.FileStore;
import app.main.storage.FileUtils;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 空文件夹删除帮助类：带进度对话框在后台删除空文件夹，
// 并从 FileStore.fileIndex 和 FileStore.emptyFolderPaths（空文件夹列表）中移除，完成后执行 callback

public class EmptyFolderCleaner {
    public FragmentActivity activity;
    public EmptyFolderCleanCallback callback;
    public boolean cancelled = false;

    public interface EmptyFolderCleanCallback {
        void onFinished();
    }

    public EmptyFolderCleaner(FragmentActivity activity) {
        this.activity = activity;
    }

    public void clean(List<String> emptyFolderPaths) {
        // 复制一份，后台线程不直接遍历共享列表
        final List<String> paths = new ArrayList<>(emptyFolderPaths);
        final List<String> deletedPaths = new ArrayList<>();
        final CleanProgressDialog dialog = new CleanProgressDialog(activity);
        dialog.show();
        // The listener is set after show. The worker notices the flag only at its next check, so a
        // folder already being handled may still be deleted.
        dialog.stopListener = new CleanProgressDialog.OnStopListener() {
            @Override
            public void onStop() {
                cancelled = true;
                dialog.dismiss();
                AppUtils.showToast("已停止删除");
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int size = paths.size();
                for (int i = 0; i < size; i++) {
                    if (cancelled) {
                        return;
                    }
                    final String path = paths.get(i);
                    // Truncated percentage of (i + 1) / size; with three folders the bar reads 33,
                    // 66, then 100.
                    final int progress = (int) ((i + 1) * 1.0f / size * 100);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.messageText.setText("正在清理文件夹:" + path);
                            dialog.progressBar.setProgress(progress);
                        }
                    });
                    File folder = new File(path);
                    // 只删空文件夹，已有子项的不删
                    String[] children = folder.list();
                    // list() returns null when the path isn't a readable directory, and such a
                    // path still goes on to deleteFile.
                    if (children != null && children.length != 0) {
                        continue;
                    }
                    // A folder is counted only when it is really gone afterwards, not merely when
                    // deleteFile reports success.
                    if (FileUtils.deleteFile(folder) && !folder.exists()) {
                        deletedPaths.add(path);
                    }
                }
                // An empty list skips the loop and comes straight here, closing the dialog and
                // calling back at once.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (String path : deletedPaths) {
                            FileStore.fileIndex.remove(path);
                            FileStore.emptyFolderPaths.remove(path);
                        }
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onFinished();
                        }
                    }
                });
            }
        }).start();
    }
}
