/*
 * Confirms the paths ticked in photoSelection in a clean-list dialog. For each path the listener
 * receives, it takes the burst key from photoSelection, drops the file from that burst and removes
 * emptied bursts from both photoMap and the adapter's dates. It then recounts totalSize from the
 * ticks that remain, updates the menu title and redraws before passing the paths to ListRemover.
 */
package com.zenrefen.xbcleaner.ui.activities.filecleanfragment;

import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.filebrowser.CleanListDialog;
import app.filebrowser.FileItem;
import app.filebrowser.FileStore;
import app.main.storage.ListRemover;
import app.util.AppUtils;

/**
 * The delete button: the ticked photos in a clean list; deleted ones leave their bursts, emptied
 * bursts leave the list, and the size is counted again from the photos still ticked.
 */
public class PhotoDeleteListener implements View.OnClickListener {
    public final ClearPhotographActivity activity;

    public PhotoDeleteListener(ClearPhotographActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CleanListDialog dialog = new CleanListDialog(activity);
        dialog.listener = list -> {
            for (String path : list) {
                // photoSelection maps a path to its burst key, so removing the tick also yields
                // the key of the list to edit.
                Long date = activity.photoSelection.remove(path);
                List<File> files = activity.photoMap.get(date);
                // A path whose burst is not in photoMap is only unticked.
                if (files != null) {
                    // File equality compares path names, so a new File with the same absolute path
                    // matches the listed one.
                    files.remove(new File(path));
                    if (files.isEmpty()) {
                        // An emptied burst must leave dates as well, or binding would ask photoMap
                        // for a key that is gone.
                        activity.photoMap.remove(date);
                        activity.adapter.dates.remove(date);
                    }
                }
            }
            // Counted again rather than subtracted: with ticks of 3 MB and 2 MB and only the 3 MB
            // photo deleted, the title becomes 2 MB.
            activity.totalSize = 0;
            for (String path : activity.photoSelection.keySet()) {
                FileItem item = FileStore.fileIndex.get(path);
                // Sizes come from FileStore.fileIndex, with 0 for an unindexed path, matching what
                // the adapter added when ticking.
                activity.totalSize += item != null ? item.length : 0;
            }
            activity.sizeMenuItem.setTitle(AppUtils.formatSize(activity.totalSize));
            activity.adapter.notifyDataSetChanged();
            ListRemover.Holder.INSTANCE.removePaths(list);
        };
        dialog.showDialog(new ArrayList<String>(activity.photoSelection.keySet()));
    }
}
