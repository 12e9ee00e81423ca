/*
 * Confirms the adapter's checked paths in a clean-list dialog; its listener removes the paths it
 * received from the checks and from every group, drops groups that fall below two paths, redraws,
 * updates the delete menu and passes the paths to ListRemover. groupsByKey is the same map as the
 * activity's repeatFileMap, so the activity's data shrinks too.
 */
package com.zenrefen.xbcleaner.ui.activities.clearrepeat;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.filebrowser.CleanListDialog;
import app.main.storage.ListRemover;

/**
 * The delete button: confirms the checked files in a clean list; the deleted ones leave their
 * groups, and a group with one file left is no duplicate any more and goes.
 */
public class DeleteClickListener implements View.OnClickListener {
    public final ClearRepeatFileActivity activity;

    public DeleteClickListener(ClearRepeatFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RepeatFileRecyclerAdapter adapter = ClearRepeatFileActivity.getRepeatFileRecyclerAdapter(activity);
        CleanListDialog dialog = new CleanListDialog(activity);
        dialog.listener = list -> {
            adapter.checkedPaths.removeAll(list);
            // Iterates over a copy because keys is changed inside the loop.
            for (String key : new ArrayList<>(adapter.keys)) {
                List<String> paths = adapter.groupsByKey.get(key);
                paths.removeAll(list);
                // Example: a group of 3 paths with 2 deleted keeps 1, so its key leaves both the
                // map and the row list.
                if (paths.size() < 2) {
                    adapter.groupsByKey.remove(key);
                    adapter.keys.remove(key);
                }
            }
            adapter.notifyDataSetChanged();
            activity.updateDelMenu();
            ListRemover.Holder.INSTANCE.removePaths(list);
        };
        // A snapshot of the checked paths, not the live set the listener changes.
        dialog.showDialog(new ArrayList<>(adapter.checkedPaths));
    }
}
