/*
 * Background task that groups the scanned large files by file name alone. The first pass fills
 * firstPathByName and repeatFileMap; the second drops same-named pairs whose sizes differ and
 * passes larger groups to callRemoveNotAverage. Keys are removed after the loop, and then on the
 * UI thread a RepeatFileRecyclerAdapter is built over the same map, attached with the drag bar,
 * stored on the activity and the progress bar hidden.
 */
package com.zenrefen.xbcleaner.ui.activities.clearrepeat;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.RecyclerViewDragBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.filebrowser.FileStore;
import app.filebrowser.MediaItem;

/**
 * Groups the scanned files by name (firstPathByName: first path of a name, repeatFileMap: every path of a
 * name seen twice or more), drops pairs of different sizes and trims larger groups, then shows
 * the groups.
 */
public class LoadTask implements Runnable {
    public final ClearRepeatFileActivity activity;

    public LoadTask(ClearRepeatFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        for (MediaItem item : FileStore.listLargeFiles()) {
            String name = new File(item.path).getName();
            // Example: a/x.mp4, b/x.mp4, c/x.mp4 give firstPathByName x.mp4→a and, at the second
            // hit, repeatFileMap x.mp4→[a, b], then c is added: [a, b, c].
            if (!activity.firstPathByName.containsKey(name)) {
                activity.firstPathByName.put(name, item.path);
            } else {
                // The group is created only at the second hit, so names seen once never reach
                // repeatFileMap.
                if (!activity.repeatFileMap.containsKey(name)) {
                    activity.repeatFileMap.put(name, new ArrayList<>());
                    activity.repeatFileMap.get(name).add(activity.firstPathByName.get(name));
                }
                activity.repeatFileMap.get(name).add(item.path);
            }
        }
        // The removal list starts empty on every run.
        ClearRepeatFileActivity.setNeedRemoveKeyList(activity, new ArrayList());
        for (String key : activity.repeatFileMap.keySet()) {
            List<String> paths = activity.repeatFileMap.get(key);
            // Two paths count as duplicates only if File.length is equal; a pair of 10 and 12
            // bytes is queued for removal.
            if (paths.size() == 2) {
                if (new File(paths.get(0)).length() != new File(paths.get(1)).length()) {
                    ClearRepeatFileActivity.getNeedRemoveKeyList(activity).add(key);
                }
            } else {
                // depth is reset for each group, so every call starts from 0 rather than from
                // where the previous group ended.
                activity.depth = 0;
                ClearRepeatFileActivity.callRemoveNotAverage(activity, key, paths);
            }
        }
        // Keys are removed only after the keySet loop; removing them inside it would throw
        // ConcurrentModificationException.
        for (Object key : ClearRepeatFileActivity.getNeedRemoveKeyList(activity)) {
            activity.repeatFileMap.remove(key);
        }
        activity.runOnUiThread(() -> {
            RecyclerView recyclerView = activity.findViewById(R.id.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);
            RepeatFileRecyclerAdapter adapter = new RepeatFileRecyclerAdapter(activity);
            // The adapter shares the map itself rather than a copy, so deletions made through the
            // adapter also change repeatFileMap.
            adapter.groupsByKey = activity.repeatFileMap;
            // Row order is the map's key order at this moment.
            adapter.keys = new ArrayList<>(activity.repeatFileMap.keySet());
            recyclerView.setAdapter(adapter);
            ((RecyclerViewDragBar) activity.findViewById(R.id.layout_drag_bar)).attachTo(recyclerView, layoutManager, adapter);
            ClearRepeatFileActivity.setRepeatFileRecyclerAdapter(activity, adapter);
            ClearRepeatFileActivity.getProgressBar(activity).setVisibility(View.GONE);
        });
    }
}
