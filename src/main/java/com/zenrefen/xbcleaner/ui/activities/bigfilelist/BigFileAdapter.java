package com.zenrefen.xbcleaner.ui.activities.bigfilelist;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.cleaner.files.PathState;
import app.filebrowser.FileStore;
import app.main.storage.FileUtils;
import app.main.storage.ListRemover;
import app.util.AppUtils;

/**
 * The big-file rows of app.cleaner.files.BigFileAdapter, with the check box, check-all and delete
 * that this screen calls. The size of the checked files goes to the screen's menu.
 */
public class BigFileAdapter extends app.cleaner.files.BigFileAdapter {
    public ClearBigFileActivity activity;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Set again on every holder creation; the cast throws ClassCastException in any other
        // activity, and a null from getActivity leaves activity null.
        activity = (ClearBigFileActivity) AppUtils.getActivity(parent);
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        PathState state = items.get(position);
        ((BigFileViewHolder) holder).checkBox.setOnClickListener(v -> {
            // The model's own flag is flipped rather than read from the box.
            state.checked = !state.checked;
            if (state.checked) {
                // The stored index is the position at bind time.
                checkedPaths.put(state.path, position);
            } else {
                checkedPaths.remove(state.path);
            }
            updateCheckedSize();
        });
    }

    public List<String> getCheckedPaths() {
        return new ArrayList<>(checkedPaths.keySet());
    }

    /**
     * Clearing first means unchecking leaves checkedPaths empty and checking rebuilds it with the
     * current indexes; with 3 rows, their paths map to 0, 1 and 2.
     */
    public void setAllChecked(boolean checked) {
        checkedPaths.clear();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).checked = checked;
            if (checked) {
                checkedPaths.put(items.get(i).path, i);
            }
        }
        notifyDataSetChanged();
        updateCheckedSize();
    }

    /** Deletes the checked files and drops their rows; returns how many are gone from the disk. */
    public int removeCheckedFiles() {
        List<String> removed = new ArrayList<>();
        // Iterates over a copy of the keys, so the map can change during the deletions.
        for (String path : getCheckedPaths()) {
            File file = new File(path);
            if (file.isDirectory()) {
                FileUtils.deleteRecursively(file);
            } else {
                FileUtils.deleteFile(file);
            }
            // Success is judged by the path being gone afterwards, not by the delete calls; a path
            // that still exists stays listed and checked.
            if (!file.exists()) {
                removed.add(path);
                FileStore.fileIndex.remove(path);
            }
        }
        // Walking backwards means a removal never shifts the indexes still to be visited.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (removed.contains(items.get(i).path)) {
                // remove(i) returns the dropped PathState, whose path is then taken out of the
                // checked map.
                checkedPaths.remove(items.remove(i).path);
            }
        }
        notifyDataSetChanged();
        updateCheckedSize();
        // Other lists drop the same deleted paths through ListRemover's shared instance.
        ListRemover.Holder.INSTANCE.removePaths(removed);
        return removed.size();
    }

    public void updateCheckedSize() {
        // Either the activity or its menu item can still be null before binding or menu creation;
        // the title update is then skipped.
        if (activity != null && activity.checkedSizeItem != null) {
            activity.checkedSizeItem.setTitle(AppUtils.formatSize(getSelectedSize()));
        }
    }
}
