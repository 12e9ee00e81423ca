/*
 * Deletes lists of paths or a whole folder behind a progress dialog and keeps AppData.cleanRecords
 * in step. delete, deleteAnyway and deleteFolder each open a DeleteProgressDialog and run the work
 * on a new thread through DeleteRunnable or DeleteFabListener, passing this instance in. remove
 * chooses between a forcible delete and a normal one using MainActivity.rootEnabled and
 * AppData.needsRootDelete, and removeFolder applies it depth-first. isProtectedFile checks a path
 * against SelectionStore's protected prefixes and exact paths.
 */
package com.zenrefen.xbcleaner.utils.deleteutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.db.AppDatabase;

import e0.DeleteFabListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import p6.SelectionStore;
import p6.AppData;

import r6.CleanLogDao;

import s7.FileUtils;

import t7.DeleteFinishCallback;
import t7.DeleteProgressDialog;
import t7.DeleteRunnable;

import v6.FailedFilesAdapter;

@Keep
public class DeleteFilesUtil2 {

    private int index = 0;
    private boolean stop = false;
    private DeleteFinishCallback listener;
    private List<File> failDeleteFileList = new ArrayList<>();
    private List<String> cannotDeletedFilePathList = new ArrayList<>();
    private List<String> deletedSuccessFilePathList = new ArrayList<>();
    private Context context;

    private final CleanLogDao cleanBytesLogDao;

    private DeleteFilesUtil2(@NonNull Activity context) {
        this.context = context;
        // The log DAO is fetched from the shared AppDatabase instance when the util is built.
        cleanBytesLogDao = AppDatabase.getInstance().getCleanLogDao();
    }

    public void delete(List<String> list) {
        // Reset so that a cancel from an earlier run does not stop this one.
        stop = false;
        if (context == null) {
            return;
        }
        DeleteProgressDialog pd = new DeleteProgressDialog(context);
        pd.show();
        pd.cancelListener = () -> {
            pd.dismiss();
            stop = true;
        };
        // Mode 0 here; deleteAnyway runs the same setup with mode 1.
        new Thread(new DeleteRunnable(this,list,pd,0)).start();
    }

    public void deleteFolder(File file) {
        if (context == null) {
            return;
        }
        DeleteProgressDialog pd = new DeleteProgressDialog(context);
        pd.show();
        // No cancel listener is set here, unlike delete and deleteAnyway.
        pd.progressBar.setProgress(100);
        String s = "正在清理:" + file.getAbsolutePath();
        pd.messageText.setText(s);
        if (file.exists()) {
            new Thread(new DeleteFabListener(12, this, file, pd)).start();
        }else{
            // A missing folder closes the dialog at once and starts no thread.
            pd.dismiss();
        }
    }


    private void deleteAnyway(List<String> list) {
        stop = false;
        if (context == null) {
            return;
        }
        DeleteProgressDialog pd = new DeleteProgressDialog(context);
        pd.show();
        pd.cancelListener = () -> {
            pd.dismiss();
            stop = true;
        };
        new Thread(new DeleteRunnable(this,list,pd,1)).start();
    }

    public static DeleteFilesUtil2 get(@NonNull Activity activity) {
        return new DeleteFilesUtil2(activity);
    }

    public void setOnFinishListener(DeleteFinishCallback listener) {
        this.listener = listener;
    }

    private void removeFolder(File file) {
        File[] files = file.listFiles();
        if (files != null && files.length != 0) {
            for(File f : files) {
                if (f.isDirectory()) {
                    removeFolder(f);
                }else {
                    remove(f);
                    // A file counts as deleted when it no longer exists afterward, whichever
                    // branch remove took. Folders themselves are never added to
                    // deletedSuccessFilePathList.
                    if (!f.exists()) {
                        deletedSuccessFilePathList.add(f.getAbsolutePath());
                    }
                }
            }
        }
        // Runs after the children so the folder is empty by then.
        remove(file);
    }

    private void remove(File file) {
        String path = file.getAbsolutePath();
        // Without root, paths flagged by needsRootDelete go through deleteFileForcibly, whose
        // result is not checked, so their record is dropped after the attempt either way.
        if (!MainActivity.rootEnabled && AppData.needsRootDelete(path)) {
            FileUtils.deleteFileForcibly(file);
            if (AppData.cleanRecords.get(file.getAbsolutePath()) == null) {
                return;
            }
        } else {
            boolean success = FileUtils.deleteFile(file);
            if (!success) {
                // On a failed normal delete the record stays, so cleanRecords still lists a file
                // that is still there.
                return;
            }
            if (AppData.cleanRecords.get(file.getAbsolutePath()) == null) {
                return;
            }
        }
        // Reached only when a record exists for this path.
        AppData.cleanRecords.remove(file.getAbsolutePath());
    }

    /**
     * The prefix test is a plain startsWith, so a prefix "/a/b" also covers "/a/bc", while
     * protectedPaths entries cover only that exact path. Returns false when both sets are empty.
     */
    public static boolean isProtectedFile(String path) {
        for (String it : SelectionStore.protectedPrefixes) {
            if (path.startsWith(it)) {
                return true;
            }
        }
        for (String it : SelectionStore.protectedPaths) {
            if (path.equals(it)) {
                return true;
            }
        }
        return false;
    }

    private void showFailedDeleteFileDialog(List<File> failDeleteFileList) {
        if (context == null) {
            return;
        }
        RecyclerView recyclerView = new RecyclerView(context,null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        FailedFilesAdapter failedFilesAdapter = new FailedFilesAdapter(failDeleteFileList);
        recyclerView.setAdapter(failedFilesAdapter);
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(context)
                .setView(recyclerView)
                .setTitle("无法删除的文件们")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
