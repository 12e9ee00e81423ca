/*
 * Lists one folder's entries, biggest first, each with icon, name, optional reason text and a
 * coloured size, and keeps the activity's checkedPaths set in step with the check boxes.
 * loadDirectory swaps the list and pushes the previous path and scroll offset onto the activity's
 * back stack. onCheck edits checkedPaths so a folder and its contents aren't both held, then
 * refreshes the rows and has the activity recompute the menu size.
 */
package com.zenrefen.xbcleaner.ui.cleanfile;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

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
 * The rows of CleanFileActivity: one folder's entries, largest first, with check boxes that keep
 * the activity's checkedPaths (a checked folder stands for its entries).
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {
    public final CleanFileActivity activity;
    public List<FileEntry> items = new ArrayList<>();

    public FileListAdapter(CleanFileActivity activity) {
        this.activity = activity;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView nameText, sizeText, whyText;
        public final CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.image_icon);
            nameText = itemView.findViewById(R.id.text_name);
            sizeText = itemView.findViewById(R.id.text_size);
            whyText = itemView.findViewById(R.id.text_why);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clean_file, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FileEntry entry = items.get(position);
        File file = entry.file;
        IconLoader.loadIcon(holder.iconView, file);
        holder.nameText.setText(file.getName());
        String why = AppUtils.getReason(file.getAbsolutePath());
        holder.whyText.setVisibility(TextUtils.isEmpty(why) ? View.GONE : View.VISIBLE);
        holder.whyText.setText(why);
        // The prefix "大小 " is three characters, so the spans below start at index 3 and cover only
        // the formatted size; for "大小 1.2 MB" that is "1.2 MB", drawn at 16dp in orange.
        String size = "大小 " + AppUtils.formatSize(entry.size);
        SpannableString text = new SpannableString(size);
        text.setSpan(new AbsoluteSizeSpan(16, true), 3, size.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#f08c3e")), 3, size.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.sizeText.setText(text);
        // The flag is recomputed from checkedPaths on every bind, so the set, not the entry,
        // decides the check.
        entry.selected = activity.checkedPaths.contains(file.getAbsolutePath());
        holder.checkBox.setChecked(entry.selected);
        holder.checkBox.setOnClickListener(v -> onCheck(entry));
        holder.itemView.setOnClickListener(v -> {
            if (file.isDirectory()) {
                loadDirectory(file);
            } else {
                ShortcutProcessActivity.openFile(file, v.getContext());
            }
        });
    }

    /** Checking a folder drops its entries' own checks; unchecking drops its ancestors' and descendants'. */
    private void onCheck(FileEntry entry) {
        entry.selected = !entry.selected;
        String path = entry.file.getAbsolutePath();
        if (entry.selected) {
            // Only direct children are dropped, i.e. paths whose parent equals this path: checking
            // /a removes /a/b but not /a/b/c.
            activity.checkedPaths.removeIf(p -> path.equals(new File(p).getParent()));
            activity.checkedPaths.add(path);
        } else {
            activity.checkedPaths.remove(path);
            // Walks upward removing each ancestor while it was checked, and stops at the first
            // ancestor not in the set or at the root; for /a/b/c with /a and /a/b checked, both
            // go.
            for (File parent = entry.file.getParentFile(); parent != null && activity.checkedPaths.remove(parent.getAbsolutePath()); ) {
                parent = parent.getParentFile();
            }
            // The separator suffix keeps siblings apart: unchecking /a/b removes /a/b/c but not
            // /a/bc.
            activity.checkedPaths.removeIf(p -> p.startsWith(path + File.separator));
        }
        notifyDataSetChanged();
        activity.updateMenuSize();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shows a folder (not the storage's Android folder). Unless the activity is going back, the
     * folder left is pushed with its scroll place. Entries of a checked folder are checked too.
     */
    public void loadDirectory(File dir) {
        // A null listing, for an unreadable path or a non-folder, leaves the current list and path
        // untouched.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Nothing is pushed while the activity is already going back or when the storage root is
        // shown; a pushed FileStat holds the path being left, the first visible position and that
        // row's top offset, or 0 if the row isn't laid out.
        if (!activity.isNavigating && !dir.getAbsolutePath().equals(FileStore.storagePath)) {
            int first = activity.layoutManager.findFirstVisibleItemPosition();
            View view = activity.layoutManager.findViewByPosition(first);
            activity.backStack.add(new FileStat(activity.currentPath, first, view == null ? 0 : view.getTop()));
        }
        activity.currentPath = dir.getAbsolutePath();
        // When the folder itself is checked, each listed child is added to checkedPaths, so its
        // row binds as checked.
        boolean dirChecked = activity.checkedPaths.contains(activity.currentPath);
        List<FileEntry> list = new ArrayList<>();
        for (File child : files) {
            if (child.getAbsolutePath().equals(FileStore.storagePath + File.separator + "Android")) {
                continue;
            }
            FileItem item = FileStore.fileIndex.get(child.getAbsolutePath());
            // Sizes come from FileStore.fileIndex; entries missing from the index show and sort as
            // 0.
            list.add(new FileEntry(child, item != null ? item.length : 0));
            if (dirChecked) {
                activity.checkedPaths.add(child.getAbsolutePath());
            }
        }
        // Descending by size, e.g. entries of 5, 20 and 0 bytes come out as 20, 5, 0.
        Collections.sort(list, (a, b) -> Long.compare(b.size, a.size));
        items = list;
        activity.layoutManager.scrollToPosition(0);
        notifyDataSetChanged();
    }
}
