/*
 * Opens a clean-list dialog on a copy of the screen's checked paths. The dialog's listener then
 * drops the paths it received from the ticks and from the folder listing, redraws, recounts the
 * menu size and passes the same paths to ListRemover.
 */
package com.zenrefen.xbcleaner.ui.activities.cleanfile;

import android.view.View;

import java.util.ArrayList;

import app.filebrowser.CleanListDialog;
import app.main.storage.ListRemover;

/** The clean button: the checked paths in a clean list; the deleted ones leave the list and the ticks. */
public class CleanClickListener implements View.OnClickListener {
    public final CleanFileActivity activity;

    public CleanClickListener(CleanFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CleanListDialog dialog = new CleanListDialog(activity);
        dialog.listener = list -> {
            activity.checkedPaths.removeAll(list);
            // Walks backwards so that removing index i does not shift the entries not yet visited.
            for (int i = activity.adapter.items.size() - 1; i >= 0; i--) {
                if (list.contains(activity.adapter.items.get(i).file.getAbsolutePath())) {
                    activity.adapter.items.remove(i);
                }
            }
            activity.adapter.notifyDataSetChanged();
            activity.updateMenuSize();
            // Runs after the screen's own state is updated.
            ListRemover.Holder.INSTANCE.removePaths(list);
        };
        // A copy is passed, so the dialog holds a snapshot and not the live checkedPaths, which
        // its listener later changes.
        dialog.showDialog(new ArrayList<>(activity.checkedPaths));
    }
}
