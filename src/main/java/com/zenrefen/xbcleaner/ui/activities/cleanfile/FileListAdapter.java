/*
 * Shows one folder at a time in a RecyclerView and keeps no selection state of its own: ticks live
 * in the screen's checkedPaths, keyed by absolute path. showDirectory lists a folder, saves the
 * folder being left (path, first visible row, its top offset) on the screen's backStack unless the
 * screen is going back, and reloads the rows sorted by indexed size. Binding reads each row's tick
 * from checkedPaths, and a tap either opens a subfolder through showDirectory or opens the file.
 */
package com.zenrefen.xbcleaner.ui.activities.cleanfile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ShortcutProcessActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.file.list.FileStat;
import app.filebrowser.FileItem;
import app.filebrowser.FileStore;
import app.main.storage.IconLoader;
import app.space.cleanfile.FileEntry;
import app.util.AppUtils;

/**
 * The entries of one folder, largest first, with check boxes (state in the screen's checkedPaths).
 * A tapped folder opens in place; the folder left behind goes on the screen's back stack with its
 * scroll position.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.Holder> {
    public final CleanFileActivity activity;
    /**
     * Replaced as a whole by showDirectory; other screen classes also read it and remove from it.
     */
    public List<FileEntry> items = new ArrayList<>();

    public FileListAdapter(CleanFileActivity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing when listFiles returns null (not a folder, or not readable); then the current
     * path, rows and back stack all stay as they were.
     */
    public void showDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // No entry is pushed while navigatingBack is set, or when the same folder is shown again,
        // so refreshing a folder does not stack duplicates.
        if (!activity.navigatingBack && !dir.getAbsolutePath().equals(activity.currentPath)) {
            // The first visible row and its top offset let the screen restore the old scroll
            // position later; a missing view counts as offset 0.
            int index = activity.layoutManager.findFirstVisibleItemPosition();
            View view = activity.layoutManager.findViewByPosition(index);
            activity.backStack.add(new FileStat(activity.currentPath, index, view == null ? 0 : view.getTop()));
        }
        activity.currentPath = dir.getAbsolutePath();
        List<FileEntry> list = new ArrayList<>();
        for (File f : files) {
            // 跳过Android目录
            if (f.getAbsolutePath().equals(FileStore.storagePath + "/Android")) {
                continue;
            }
            FileItem fileItem = FileStore.fileIndex.get(f.getAbsolutePath());
            // The size comes from FileStore.fileIndex; a path not in the index shows and sorts as
            // 0.
            list.add(new FileEntry(f, fileItem != null ? fileItem.length : 0));
        }
        Collections.sort(list, (f1, f2) -> Long.compare(f2.size, f1.size));
        items = list;
        notifyDataSetChanged();
        // A new folder always opens at the top; any scroll restore is left to the screen.
        activity.layoutManager.scrollToPosition(0);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clean_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FileEntry entry = items.get(position);
        File f = entry.file;
        IconLoader.loadIcon(holder.iconView, f);
        holder.nameText.setText(f.getName());
        holder.sizeText.setText("大小 " + AppUtils.formatSize(entry.size));
        String reason = AppUtils.getReason(f.getAbsolutePath());
        holder.whyText.setVisibility(reason == null || reason.isEmpty() ? View.GONE : View.VISIBLE);
        holder.whyText.setText(reason);
        // Rows are recycled, so the tick is read again from checkedPaths on every bind instead of
        // kept from the last entry.
        entry.selected = activity.checkedPaths.contains(f.getAbsolutePath());
        holder.checkBox.setChecked(entry.selected);
        // A click listener rather than a change listener, so setting the state just above does not
        // add or remove anything.
        holder.checkBox.setOnClickListener(v -> {
            entry.selected = !entry.selected;
            if (entry.selected) {
                activity.checkedPaths.add(f.getAbsolutePath());
            } else {
                activity.checkedPaths.remove(f.getAbsolutePath());
            }
            activity.updateMenuSize();
        });
        holder.itemView.setOnClickListener(v -> {
            if (f.isDirectory()) {
                // Opens in place: the row's own folder becomes the listed folder, and the one left
                // behind goes on the back stack.
                showDirectory(f);
            } else {
                ShortcutProcessActivity.openFile(f, v.getContext());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameText;
        final TextView sizeText;
        final TextView whyText;
        final CheckBox checkBox;

        Holder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.image_icon);
            nameText = itemView.findViewById(R.id.text_name);
            sizeText = itemView.findViewById(R.id.text_size);
            whyText = itemView.findViewById(R.id.text_why);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
