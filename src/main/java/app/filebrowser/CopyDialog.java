/*
 * Copies a file or folder into a destination folder chosen with chips in a dialog. The chip
 * listener rewrites the shared targetDir field, and OK reads it at click time. The copy runs on a
 * new thread, and the result goes back to the UI thread through the Activity that owns the
 * inflated view. The optional CopyCallback then gets the target's absolute path or a failure.
 */
package app.filebrowser;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;

import app.main.storage.FileUtils;
import app.util.AppUtils;
import com.google.android.material.chip.ChipGroup;
import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.io.IOException;

/**
 * 复制操作对话框
 */
public class CopyDialog {
    /**
     * Starts as the Documents folder under the storage root, so a copy works even if no chip is
     * touched. Every value ends in a separator, and the target path is built by appending the file
     * name directly.
     */
    public String targetDir = FileStore.storagePath + File.separator + "Documents" + File.separator;

    public interface CopyCallback {
        void onSuccess(String path);

        void onFailure();
    }

    public CopyCallback callback;

    public void showCopyDialog(Context context, String path) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_file_move, null);

        ChipGroup chipGroup = view.findViewById(R.id.chip_group);
        // Each chip change overwrites targetDir. The last chip checked before OK decides the
        // destination.
        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // An id that matches no case, such as the value reported when no chip is checked,
                // leaves targetDir as it was.
                switch (checkedId) {
                    case R.id.chip_documents:
                        targetDir = FileStore.storagePath + File.separator + Environment.DIRECTORY_DOCUMENTS + File.separator;
                        break;

                    case R.id.chip_movies:
                        targetDir = FileStore.storagePath + File.separator + Environment.DIRECTORY_MOVIES + File.separator;
                        break;
                    case R.id.chip_pictures:
                        targetDir = FileStore.storagePath + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
                        break;
                    case R.id.chip_music:
                        targetDir = FileStore.storagePath + File.separator + Environment.DIRECTORY_MUSIC + File.separator;
                        break;
                    // appFolderPath already ends with a separator, so it fits the same
                    // name-appending rule as the other cases.
                    case R.id.chip_xbcleaner:
                        targetDir = FileStore.appFolderPath;
                        break;
                }
            }
        });

        new AlertDialog.Builder(context)
                .setTitle("复制到")
                .setView(view)
                .setPositiveButton(android.R.string.ok, new CopyClickListener(this, path, view))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Holds the dialog, the source path and the inflated view. The view is needed later to reach
     * an Activity for posting the result.
     */
    private static class CopyClickListener implements DialogInterface.OnClickListener {
        private final CopyDialog copyDialog;
        private final String path;
        private final View view;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            AppUtils.showToast("正在复制...");

            File source = new File(path);
            // Example: targetDir "/storage/emulated/0/Movies/" and source "/x/clip.mp4" give
            // "/storage/emulated/0/Movies/clip.mp4".
            File target = new File(copyDialog.targetDir + source.getName());

            // Creates the destination folder when it is missing, before the copy thread starts.
            if (!target.getParentFile().exists())
                FileUtils.createFile(target.getParentFile(), true);

            // Starts the copy off the main thread so a large folder does not block the UI. The
            // toast above is shown before any work begins.
            new Thread(new CopyTask(this, source, target)).start();
        }

        /**
         * Chooses a folder copy or a single-file copy from the source type. Only an IOException
         * counts as failure.
         */
        private static class CopyTask implements Runnable {
            private final CopyClickListener clickListener;
            private final File source;
            private final File target;

            @Override
            public void run() {
                boolean success;

                try {
                    if (source.isDirectory())
                        FileUtils.copyDirectory(source, target);
                    else
                        FileUtils.copyFile(source, target);
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }

                // The view was inflated from the dialog's context, and this cast requires that
                // context to be an Activity. Views may only be touched on the UI thread, so the
                // result is posted there.
                Activity activity = (Activity) clickListener.view.getContext();
                activity.runOnUiThread(new CopyResultNotifier(this, success));
            }

            /**
             * Runs on the UI thread and reports the outcome to the dialog's callback, if one is
             * set.
             */
            private static class CopyResultNotifier implements Runnable {
                private final CopyTask task;
                private final boolean success;

                @Override
                public void run() {
                    CopyCallback callback = task.clickListener.copyDialog.callback;

                    // No callback means nothing more happens.
                    if (callback == null)
                        return;

                    // On success the callback gets the target's absolute path, which is the copy's
                    // new location.
                    if (success)
                        callback.onSuccess(task.target.getAbsolutePath());
                    else
                        callback.onFailure();
                }

                public CopyResultNotifier(CopyTask task, boolean success) {

                    this.task = task;
                    this.success = success;
                }
            }

            public CopyTask(CopyClickListener clickListener, File source, File target) {

                this.clickListener = clickListener;
                this.source = source;
                this.target = target;
            }
        }

        public CopyClickListener(CopyDialog copyDialog, String path, View view) {
            this.copyDialog = copyDialog;
            this.path = path;
            this.view = view;
        }
    }
}
