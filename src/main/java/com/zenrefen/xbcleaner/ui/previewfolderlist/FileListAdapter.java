/*
 * Holds the File children of one folder at a time. showDirectory refills the list and sets the
 * activity's folderPath, and a folder click first pushes a FileStat for the folder being left onto
 * activity.pathHistory. The activity's layoutManager is read at click time for the first visible
 * position and its top offset, so the scroll place can be restored later. Rows use a layout whose
 * move control is always hidden here.
 */
package com.zenrefen.xbcleaner.ui.previewfolderlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ShortcutProcessActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.file.list.FileStat;
import app.util.AppUtils;

/**
 * The rows of PreviewFolderActivity: the folder's entries. A folder row opens that folder (the one
 * left is kept in the screen's history with its scroll place), a file row opens the file.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.Holder> {
    public final PreviewFolderActivity activity;
    public final List<File> files = new ArrayList<>();

    public FileListAdapter(PreviewFolderActivity activity) {
        this.activity = activity;
    }

    /** Lists the folder and makes it the screen's current one. */
    public void showDirectory(File directory) {
        activity.folderPath = directory.getAbsolutePath();
        files.clear();
        // listFiles returns null for an unreadable or missing folder; the list is then shown
        // empty, with folderPath already switched.
        File[] children = directory.listFiles();
        // Entries keep listFiles order; no sorting is done.
        if (children != null) files.addAll(Arrays.asList(children));
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        File file = files.get(position);
        app.main.storage.IconLoader.loadIcon(holder.icon, file);
        holder.name.setText(file.getName());
        // Folders show a size of 0; no total of their contents is computed.
        holder.size.setText("大小：" + AppUtils.formatSize(file.isDirectory() ? 0 : file.length()));
        holder.path.setText(file.getAbsolutePath());
        holder.move.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (file.isDirectory()) {
                // getChildAt(0) is the top visible row. Its getTop is negative when the row is
                // partly scrolled off, for example -40 px, and 0 is used when no row exists.
                View top = activity.layoutManager.getChildAt(0);
                // folderPath is read before showDirectory overwrites it, so the entry records the
                // folder being left.
                activity.pathHistory.add(new FileStat(activity.folderPath,
                        activity.layoutManager.findFirstVisibleItemPosition(), top == null ? 0 : top.getTop()));
                showDirectory(file);
            } else {
                ShortcutProcessActivity.openFile(file, v.getContext());
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView size;
        final TextView path;
        final View move;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_icon);
            name = itemView.findViewById(R.id.text_name);
            size = itemView.findViewById(R.id.text_size);
            path = itemView.findViewById(R.id.text_path);
            move = itemView.findViewById(R.id.text_move);
        }
    }
}
