/*
 * Deletes files and folders chosen by the user while a CleanProgressDialog shows progress.
 * deleteAll starts CleanTask on a new thread, which sets aside paths under a scan root or equal to
 * an ancestor path and deletes the rest through deleteRecursive and deleteAndUnindex. Back on the
 * UI thread it either offers the set-aside paths in a ProtectedFilesDialog or reports the outcome,
 * and paths confirmed there go to CleanWorker for a second pass. All passes share this object's
 * cancel flag, counter and result lists; none of the shown methods clear the lists, so results add
 * up over repeated calls on one instance.
 */
package j.f.a.clean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.filebrowser.FileStore;
import app.filelist.FileShowAdapter;
import app.file.list.FileItem;
import app.main.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 文件删除帮助类

public class FileCleaner {
    /**
     * Must be an Activity, since every background step posts back through it with runOnUiThread;
     * the constructor only accepts one.
     */
    public Context context;
    public Callback callback;
    /**
     * Paths handled so far in the current pass, used to compute the progress percentage.
     */
    public int processedCount = 0;
    /**
     * Read by the worker before each path; set by the stop button.
     */
    public boolean cancelled = false;
    public List<File> failedFiles = new ArrayList<File>();  // 删除后仍然存在的文件
    public List<String> protectedPaths = new ArrayList<>();  // 受保护的文件/文件夹，存路径
    public List<String> deletedPaths = new ArrayList<>();  // 已删除的文件/文件夹，存路径

    // 删除结束后回调，参数是已删除的文件路径
    public interface Callback {
        void onFinished(List<String> deletedPaths);
    }

    public FileCleaner(Activity context) {
        this.context = context;
    }

    // 传入要删除的文件/文件夹路径
    public void deleteAll(List<String> paths) {
        // Cleared so a stop from an earlier run does not end this one at once.
        cancelled = false;
        final CleanProgressDialog dialog = new CleanProgressDialog(context);
        dialog.show();
        dialog.stopListener = new CleanProgressDialog.OnStopListener() {
            @Override
            public void onStop() {
                cancelled = true;
                dialog.dismiss();
                AppUtils.showToast("已停止删除");
            }
        };
        // Deletion runs off the UI thread; the dialog stays open until the task posts its end
        // step.
        new Thread(new CleanTask(this, paths, dialog)).start();
    }

    private static class CleanTask implements Runnable {
        private final FileCleaner cleaner;
        private final List paths;
        private final CleanProgressDialog dialog;

        CleanTask(FileCleaner cleaner, List paths, CleanProgressDialog dialog) {
            this.cleaner = cleaner;
            this.paths = paths;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            final int size = paths.size();
            // Raw list cast: every element must be a String or the loop throws ClassCastException.
            for (final String path : (List<String>) paths) {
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
                        int progress = (int) (cleaner.processedCount * 1.0f / size * 100);
                        dialog.progressBar.setProgress(progress);
                    }
                });
                // Two rules: a prefix match on any scan root, e.g. "/sdcard/x/y" under root
                // "/sdcard/x", or an exact match on an ancestor path, so a child of an ancestor is
                // not caught by the second rule.
                boolean isProtected = false;
                for (String scanroot : FileStore.scanRoots) {
                    if (path.startsWith(scanroot)) {
                        isProtected = true;
                        break;
                    }
                }
                if (!isProtected) {
                    for (String ancestor : FileStore.ancestorPaths) {
                        if (path.equals(ancestor)) {
                            isProtected = true;
                            break;
                        }
                    }
                }
                // Protected paths are only recorded here and stay on disk until the user confirms
                // them.
                if (isProtected) {
                    cleaner.protectedPaths.add(path);
                    Log.e("TAG", "受保护文件：" + path);
                } else {
                    if (file.isDirectory()) {
                        cleaner.deleteRecursive(file);
                    } else {
                        cleaner.deleteAndUnindex(file);
                    }
                    // A path counts as deleted only if it no longer exists afterwards, whatever
                    // deleteFile returned.
                    if (file.exists()) {
                        cleaner.failedFiles.add(file);
                    } else {
                        cleaner.deletedPaths.add(path);
                    }

                }
            }
            ((Activity) cleaner.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    // With protected paths present, reporting and the callback wait for the user's
                    // choice in ProtectedFilesDialog.
                    if (cleaner.protectedPaths.size() > 0) {
                        AppUtils.showToast("有重要的文件");

                        ArrayList<FileItem> items = new ArrayList<>();
                        for (String path : cleaner.protectedPaths) {
                            items.add(new FileItem(new File(path)));
                        }
                        final ProtectedFilesDialog protectedDialog = new ProtectedFilesDialog(cleaner.context, items);
                        protectedDialog.show();
                        // Closing the dialog without choosing still reports earlier failures and
                        // hands deletedPaths to the callback, so callers hear the first pass's
                        // result.
                        protectedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (cleaner.failedFiles.size() > 0) {
                                    showFailureDialog(cleaner, cleaner.failedFiles);
                                }
                                if (cleaner.callback != null) {
                                    cleaner.callback.onFinished(cleaner.deletedPaths);
                                }
                            }
                        });
                        protectedDialog.callback = new ProtectedFilesDialog.Callback() {
                            @Override
                            public void onCancel() {

                                if(cleaner.failedFiles.size()>0){
                                    showFailureDialog(cleaner, cleaner.failedFiles);
                                }
                                if (cleaner.callback != null) {
                                    cleaner.callback.onFinished(cleaner.deletedPaths);
                                }
                            }

                            @Override
                            public void onConfirm(List<String> paths) {
                                protectedDialog.dismiss();
                                // Nothing chosen ends the run with the first pass's results.
                                if (paths.size() == 0) {
                                    AppUtils.showToast("没有选中");
                                    if(cleaner.failedFiles.size()>0){
                                        showFailureDialog(cleaner, cleaner.failedFiles);
                                    }
                                    if (cleaner.callback != null) {
                                        cleaner.callback.onFinished(cleaner.deletedPaths);
                                    }
                                    return;
                                }
                                // Reset so the second pass counts from zero against the chosen
                                // list's size and the new stop button starts unset.
                                cleaner.cancelled = false;
                                cleaner.processedCount = 0;
                                final CleanProgressDialog dialog = new CleanProgressDialog(cleaner.context);
                                dialog.show();
                                dialog.stopListener = new StopListener(cleaner,dialog);
                                // CleanWorker skips the protection check, so the chosen paths are
                                // attempted; it adds to the same lists, so its callback gets
                                // deletedPaths from both passes.
                                new Thread(new CleanWorker(cleaner,paths,dialog)).start();
                            }
                        };
                    } else {
                        // No protected paths: failures are listed, or a success toast is shown,
                        // then the callback runs.
                        if(cleaner.failedFiles.size()>0){
                            showFailureDialog(cleaner, cleaner.failedFiles);
                        }else {
                            AppUtils.showToast("删除成功");
                        }

                        if (cleaner.callback != null) {
                            cleaner.callback.onFinished(cleaner.deletedPaths);
                        }
                    }
                }
            });
        }
    }

    // 弹出进度条对话框，在后台删除该文件/文件夹，
    // 完成后执行callback，参数是已删除的文件路径
    public void cleanFile(File file) {
        final CleanProgressDialog dialog = new CleanProgressDialog(context);
        dialog.show();
        // Only one item, so the bar starts full rather than tracking a count.
        dialog.progressBar.setProgress(100);
        String message = "正在清理:" + file.getAbsolutePath();
        dialog.messageText.setText(message);
        if (file.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Works for plain files too: listFiles returns null for a non-directory, so
                    // only the file itself is deleted.
                    deleteRecursive(file);
                    if(!file.exists()){
                        deletedPaths.add(file.getAbsolutePath());
                    }else {
                        failedFiles.add(file);
                    }
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reports every failure collected on this instance so far, not just
                            // this file.
                            if(failedFiles.size()>0){
                               showFailureDialog(FileCleaner.this,failedFiles);
                            }
                            if (callback != null) {
                                callback.onFinished(deletedPaths);
                            }
                            dialog.dismiss();
                        }
                    });
                }
            }).start();
        } else {
            // A missing file closes the dialog with no callback.
            dialog.dismiss();
        }
    }

    /**
     * Shows the given files in a RecyclerView inside an AlertDialog; it builds views, so every
     * caller here runs it on the UI thread.
     */
    public static void showFailureDialog(FileCleaner cleaner,List files){
        RecyclerView view = new RecyclerView(cleaner.context,null);
        view.setLayoutManager(new LinearLayoutManager(cleaner.context));
        view.setAdapter(new FileShowAdapter(files));
        new AlertDialog.Builder(cleaner.context).setView(view).setTitle("无法删除的文件们").setPositiveButton(android.R.string.ok,null).show();
    }

    /**
     * Depth first: children go before the folder so it is empty when its own delete is tried. A
     * null or empty listing deletes the folder directly.
     */
    public final void deleteRecursive(File folder) {
        File[] children = folder.listFiles();
        if (children != null && children.length != 0) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteRecursive(child);
                } else {
                    deleteAndUnindex(child);
                }
            }
        }
        deleteAndUnindex(folder);
    }

    /**
     * The index entry under the absolute path is removed only when FileUtils reports success, so a
     * file that failed to delete stays indexed.
     */
    public final void deleteAndUnindex(File f) {
        boolean success = FileUtils.deleteFile(f);
        if (success) {
            FileStore.fileIndex.remove(f.getAbsolutePath());
        }
    }
}
