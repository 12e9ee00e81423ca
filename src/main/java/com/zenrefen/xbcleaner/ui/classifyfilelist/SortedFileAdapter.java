/*
 * Shows file-size entries as rows with icon, name, size, path and a source-app label, and records
 * selections in a path-to-position map owned by CleanAllSortedFileActivity. Select-all, the source
 * label and each check box write that map and then ask the activity to recompute its menu size, so
 * the map and this list must refer to the same items. A row tap opens a folder in the preview
 * screen or hands a file to ShortcutProcessActivity.
 */
package com.zenrefen.xbcleaner.ui.classifyfilelist;

import android.content.Intent;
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
import com.zenrefen.xbcleaner.ui.previewfolderlist.PreviewFolderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.cleaner.files.FileSizeEntry;
import app.main.storage.IconLoader;
import app.util.AppUtils;

/**
 * The rows of CleanAllSortedFileActivity. The checks live in the activity's checked map (path to
 * position); the app label checks every row of that app; a folder row opens the folder preview.
 */
public class SortedFileAdapter extends RecyclerView.Adapter<SortedFileAdapter.Holder> {
    public final CleanAllSortedFileActivity activity;
    /**
     * Set or filled by the activity; the positions stored in the checked map are indexes into this
     * list.
     */
    public List<FileSizeEntry> items = new ArrayList<>();

    public SortedFileAdapter(CleanAllSortedFileActivity activity) {
        this.activity = activity;
    }

    private Map<String, Integer> checked() {
        return CleanAllSortedFileActivity.getCheckedMap(activity);
    }

    /**
     * Clearing first makes the map hold exactly this list's paths: three items give entries for
     * positions 0, 1 and 2 and nothing from earlier selections.
     */
    public void selectAll() {
        checked().clear();
        for (int i = 0; i < items.size(); i++) checked().put(items.get(i).file.getAbsolutePath(), i);
        activity.updateMenuSize();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cache_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FileSizeEntry entry = items.get(position);
        File file = entry.file;
        String path = file.getAbsolutePath();
        IconLoader.loadIcon(holder.icon, file);
        holder.name.setText(file.getName());
        holder.size.setText("大小:" + AppUtils.formatSize(entry.size));
        holder.path.setText(path);
        String source = AppUtils.getFileSource(path);
        // An empty source hides the label, so only rows with a known app can start the group
        // check.
        holder.source.setVisibility(source.isEmpty() ? View.GONE : View.VISIBLE);
        holder.source.setText(source);
        // Adds every row whose path maps to the same source; checks on other rows stay, and a full
        // rebind refreshes all boxes.
        holder.source.setOnClickListener(v -> {
            for (int i = 0; i < items.size(); i++) {
                String other = items.get(i).file.getAbsolutePath();
                if (source.equals(AppUtils.getFileSource(other))) checked().put(other, i);
            }
            activity.updateMenuSize();
            notifyDataSetChanged();
        });
        // The box is restored from the map on each bind, since a recycled holder keeps the
        // previous row's state.
        holder.checkBox.setChecked(checked().containsKey(path));
        holder.checkBox.setOnClickListener(v -> {
            // The CheckBox has already flipped itself before the click listener runs, so isChecked
            // gives the new state.
            if (holder.checkBox.isChecked()) checked().put(path, position);
            else checked().remove(path);
            activity.updateMenuSize();
        });
        holder.itemView.setOnClickListener(v -> {
            if (file.isDirectory()) {
                Intent intent = new Intent(activity, PreviewFolderActivity.class);
                intent.putExtra("folderPath", path);
                intent.putExtra("index", 3);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.zoom_enter, R.anim.anim_nothing);
            } else {
                ShortcutProcessActivity.openFile(file, activity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView size;
        final TextView path;
        final TextView source;
        final CheckBox checkBox;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_icon);
            name = itemView.findViewById(R.id.text_name);
            size = itemView.findViewById(R.id.text_size);
            path = itemView.findViewById(R.id.text_path);
            source = itemView.findViewById(R.id.text_source);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
