/*
 * Deletes files and folders and keeps AppData.cleanRecords in step with what was removed. delete
 * and deleteAnyway show a DeleteProgressDialog and start the work on a new thread, passing this
 * instance to DeleteSetRunnable or DeleteFabListener; the dialog's cancel action sets stop. The
 * recursive helpers walk a folder depth-first and delete each child before the folder itself.
 * Paths that fail to delete are collected in failDeleteFileList, and deleted paths are dropped
 * from cleanRecords. showFailedDeleteFileDialog lists the failed files in a dialog.
 */
package com.zenrefen.xbcleaner.utils.deleteutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import e0.DeleteFabListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import m7.DeleteSetRunnable;

import p6.AppData;

import s7.FileUtils;

import t7.DeleteFinishListener;
import t7.DeleteProgressDialog;

import v6.FailedFilesAdapter;

@Keep
public class DeleteEmptyFolderFilesUtil {

    private int index = 0;
    private boolean stop = false;
    private DeleteProgressDialog deleteFilesProgressDialog;
    private DeleteFinishListener listener;
    private List<File> failDeleteFileList = new ArrayList<>();
    private List<String> cannotDeletedFilePathList = new ArrayList<>();
    private Set<String> parentOfEmptyFolder = new TreeSet<>();
    private int ii = 0;

    private Context context;

    /**
     * Private, so instances come only from get, which builds a new one with empty lists on every
     * call.
     */
    private DeleteEmptyFolderFilesUtil(Activity context) {
        this.context = context;
    }

    public void delete(Set<String> list) {
        ii++;
        // Reset so that a cancel from an earlier run does not carry over into this one.
        stop = false;
        // Created once per instance and reused by later calls.
        if (deleteFilesProgressDialog == null) {
            deleteFilesProgressDialog = new DeleteProgressDialog(context);
        }
        deleteFilesProgressDialog.show();
        // Back presses and outside taps do not close the dialog; its cancelListener only sets stop
        // and leaves the dialog showing.
        deleteFilesProgressDialog.setCancelable(false);
        deleteFilesProgressDialog.cancelListener = () -> stop = true;
        new Thread(new DeleteSetRunnable(this, 3, list)).start();
    }

    private void deleteAnyway(List<String> list) {
        Log.e("TAG","deleteAnyway");
        stop = false;
        // Unlike delete, this builds a fresh dialog each time, and its cancel action also
        // dismisses it.
        DeleteProgressDialog pd = new DeleteProgressDialog(context);
        pd.show();
        pd.cancelListener = () -> {
            pd.dismiss();
            stop = true;
        };
        new Thread(new DeleteFabListener(11, this, list, pd)).start();
    }

    public static DeleteEmptyFolderFilesUtil get(Activity context) {
        return new DeleteEmptyFolderFilesUtil(context);
    }

    public void setOnFinishListener(DeleteFinishListener listener) {
        this.listener = listener;
    }

    private void removeFolder(File file) {
        File[] files = file.listFiles();
        // listFiles gives null for a plain file or on an I/O error, and then only the entry itself
        // is removed.
        if (files != null && files.length != 0) {
            for(File f : files) {
                if (f.isDirectory()) {
                    removeFolder(f);
                }else {
                    remove(f);
                }
            }
        }
        // Runs after the children so the folder is already empty when it is deleted.
        remove(file);
    }


    private void removeFolderAnyway(File file) {
        File[] files = file.listFiles();
        if (files != null && files.length != 0) {
            for(File f : files) {
                if (f.isDirectory()) {
                    removeFolderAnyway(f);
                }else {
                    removeAnyway(f);
                }
            }
        }
        // Deletes the folder last, after all its contents.
        removeAnyway(file);
    }

    private void removeAnyway(File file) {
        // The result of deleteFile decides whether the file goes to failDeleteFileList or leaves
        // cleanRecords.
        boolean success = FileUtils.deleteFile(file);
        if (!success) {
            failDeleteFileList.add(file);
        }
        if (success) AppData.cleanRecords.remove(file.getAbsolutePath());
    }


    private void remove(File file) {
        String path = file.getAbsolutePath();
        if (isProtectedFile(path)) {
            // Protected paths are only collected, never deleted, and they stay in cleanRecords.
            cannotDeletedFilePathList.add(path);
        } else {
            boolean success = FileUtils.deleteFile(file);
            if (!success) {
                failDeleteFileList.add(file);
            }
            if (success) AppData.cleanRecords.remove(path);
        }
    }

    private boolean isProtectedFile(String path) {
        return false;
    }

    private void showFailedDeleteFileDialog(List<File> failDeleteFileList) {
        RecyclerView recyclerView = new RecyclerView(context,null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        FailedFilesAdapter failedFilesAdapter = new FailedFilesAdapter(failDeleteFileList);
        recyclerView.setAdapter(failedFilesAdapter);
        // The OK button has no listener, so it just closes the dialog.
        new AlertDialog.Builder(context)
                .setView(recyclerView)
                .setTitle("无法删除的文件们")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
