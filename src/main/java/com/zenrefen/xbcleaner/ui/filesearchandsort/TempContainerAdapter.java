/*
 * Lists the entries of the temp container folder as path strings and keeps that list in step with
 * two moves. moveIn takes a row from the main file list into the container; moveFile takes a
 * dropped entry out to currentDirectory. Both go through move, which does the file work on a new
 * thread and applies the list changes on the UI thread only on success. The constructor reads the
 * folder once, so later changes on disk appear only through these moves or another loadFiles call.
 */
package com.zenrefen.xbcleaner.ui.filesearchandsort;

import android.content.ClipData;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.file.list.FileItem;
import app.filebrowser.FileStore;
import app.main.storage.FileUtils;
import app.main.storage.IconLoader;
import app.util.AppUtils;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ShortcutProcessActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The temp container strip (FileStore.appFolderPath): a row is dragged out by a long press (the
 * clip's label is its path) and dropped on the file list, which moves it into the folder shown.
 */
public class TempContainerAdapter extends RecyclerView.Adapter<TempContainerAdapter.Holder> {

    public final SearchHost fragment;
    /**
     * Absolute paths in listFiles order. moveFile finds its row by indexOf on this list, so a path
     * must match exactly the string that was added.
     */
    public List<String> files = new ArrayList<>();

    public TempContainerAdapter(SearchHost fragment) {
        this.fragment = fragment;
        loadFiles(new File(FileStore.appFolderPath));
    }

    /**
     * Replaces the list with a fresh one. A missing or unreadable folder (listFiles returns null)
     * gives an empty list rather than an error.
     */
    public void loadFiles(File folder) {
        files = new ArrayList<>();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                files.add(child.getAbsolutePath());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tmp_container_file, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String path = files.get(position);
        File file = new File(path);
        IconLoader.loadIcon(holder.icon, file);
        holder.name.setText(file.getName());
        holder.itemView.setOnClickListener(v -> ShortcutProcessActivity.openFile(file, v.getContext()));
        // The path is both the clip's label and its text. The long click counts as handled only if
        // startDragAndDrop starts the drag.
        holder.itemView.setOnLongClickListener(v -> v.startDragAndDrop(ClipData.newPlainText(path, path), new View.DragShadowBuilder(v), null, 0));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /** Moves the list row at position into the temp container; a same-named entry refuses it. */
    public void moveIn(FileListRecyclerAdapter adapter, int position) {
        List<FileItem> rows = FileListRecyclerAdapter.getFileList(adapter);
        File source = rows.get(position).file;
        File folder = new File(FileStore.appFolderPath);
        // The container folder is created on first use so the move has a destination.
        if (!folder.exists()) {
            FileUtils.createFile(folder, true);
        }
        File target = new File(folder, source.getName());
        // The callback runs only after a successful move, so the two lists change only when the
        // disk did.
        move(source, target, () -> {
            rows.remove(position);
            adapter.notifyItemRemoved(position);
            // Rebinds the rows after the removed one so their positions refresh.
            adapter.notifyItemRangeChanged(position, rows.size());
            files.add(target.getAbsolutePath());
            notifyItemInserted(files.size() - 1);
            fragment.tempLayoutManager.scrollToPosition(files.size() - 1);
        });
    }

    /** Moves a dropped temp container entry into the folder shown. */
    public void moveFile(String source) {
        // The toast appears before the move starts, because move runs on its own thread.
        AppUtils.showToast("移出中...");
        File sourceFile = new File(source);
        File target = new File(fragment.currentDirectory, sourceFile.getName());
        move(sourceFile, target, () -> {
            // The index is looked up at completion rather than captured up front, so it is the
            // row's current place in files.
            int position = files.indexOf(source);
            files.remove(position);
            notifyItemRemoved(position);
            AppUtils.showToast("移出成功");
            fragment.scrollToDirectory(target);
        });
    }

    private void move(File source, File target, Runnable onMoved) {
        new Thread(() -> {
            // An existing target skips the move entirely, so a same-named entry is never
            // overwritten; otherwise moveFile's return value decides success.
            boolean moved = !target.exists() && FileUtils.moveFile(source, target);
            // If the fragment has detached, the result is dropped: no list update and no toast.
            if (fragment.getActivity() == null) {
                return;
            }
            fragment.getActivity().runOnUiThread(() -> {
                if (moved) {
                    onMoved.run();
                } else {
                    AppUtils.showToast("移动失败,可能有重名的文件或文件夹");
                }
            });
        }).start();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;

        public Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_file_icon);
            name = itemView.findViewById(R.id.text_file_name);
        }
    }
}
