/*
 * Shows a text field prefilled with the storage root and a separator; on OK it checks that the
 * entered path exists, adds its absolute path to FileStore.userDefinedPaths, and writes the whole
 * set with Java serialization to the app-private file that TaskPreparer reads. A ScanRunnable on a
 * new thread then rebuilds the screen's list.
 */
package com.zenrefen.xbcleaner.ui.activities.timeclear;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;

import app.filebrowser.FileStore;
import app.util.AppUtils;

/**
 * Asks for a path under the storage root and adds it to the custom clean list, saved where the
 * file tab keeps it ("user_defined_clear_files").
 */
public class AddUserFileDialog {

    public static void showDialog(ClearUserDefinedFileActivity activity) {
        EditText editText = new EditText(activity);
        editText.setText(FileStore.storagePath + File.separator);
        new AlertDialog.Builder(activity)
                .setTitle("添加文件")
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Surrounding spaces are trimmed before the check; anything else is taken as
                    // typed.
                    File file = new File(editText.getText().toString().trim());
                    if (!file.exists()) {
                        // A missing path only shows a toast; the list and the saved file stay as
                        // they were.
                        AppUtils.showToast("文件不存在");
                        return;
                    }
                    // userDefinedPaths is a Set, so a path added twice stays one entry.
                    FileStore.userDefinedPaths.add(file.getAbsolutePath());
                    // MODE_PRIVATE overwrites the file, so it always holds the full current set.
                    try (ObjectOutputStream oos = new ObjectOutputStream(
                            activity.openFileOutput("user_defined_clear_files", Context.MODE_PRIVATE))) {
                        oos.writeObject(FileStore.userDefinedPaths);
                    } catch (IOException e) {
                        // A failed write only prints the stack trace; the path stays in memory for
                        // this session but not in the file.
                        e.printStackTrace();
                    }
                    // ScanRunnable lists only paths starting with the storage root, so a path
                    // outside it is saved but not shown.
                    new Thread(new ScanRunnable(activity)).start();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
