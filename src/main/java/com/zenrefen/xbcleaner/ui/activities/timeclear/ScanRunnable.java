/*
 * Background task that builds a FileInfo for each custom path under the storage root, in the set's
 * iteration order, with its indexed size and isChecked set to whether the file exists. On the UI
 * thread it replaces the adapter's map, adds the existing files to checkedFiles and redraws.
 */
package com.zenrefen.xbcleaner.ui.activities.timeclear;

import java.io.File;
import java.util.LinkedHashMap;

import app.filebrowser.FileItem;
import app.filebrowser.FileStore;

/**
 * Lists the custom clean list's paths under the storage root with their scanned sizes; the files
 * that exist start ticked.
 */
public class ScanRunnable implements Runnable {
    public final ClearUserDefinedFileActivity activity;

    public ScanRunnable(ClearUserDefinedFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // LinkedHashMap keeps the order of userDefinedPaths, which the adapter's row positions
        // follow.
        LinkedHashMap<String, FileInfo> infos = new LinkedHashMap<>();
        for (String path : FileStore.userDefinedPaths) {
            // A plain prefix test on the path string.
            if (!path.startsWith(FileStore.storagePath)) {
                continue;
            }
            FileItem item = FileStore.fileIndex.get(path);
            // The size is 0 when the path is not in FileStore.fileIndex.
            infos.put(path, new FileInfo(path, item != null ? item.length : 0, new File(path).exists()));
        }
        activity.runOnUiThread(() -> {
            activity.adapter.fileInfos = infos;
            for (FileInfo info : infos.values()) {
                if (info.isChecked) {
                    // Adds only, so earlier ticks stay in checkedFiles, including ticks on paths
                    // no longer listed.
                    activity.checkedFiles.add(info.path);
                }
            }
            activity.adapter.notifyDataSetChanged();
            // The size is recounted only once the menu item exists.
            if (activity.checkedSizeItem != null) {
                activity.updateMenuSize();
            }
        });
    }
}
