/*
 * Toggles a file row's check mark in the clean-file list and keeps the activity's checkedPaths
 * consistent with folder nesting. Checking a folder records it and drops the records of its direct
 * children. Unchecking drops the path and lets the adapter uncheck its parents; for a folder, it
 * also drops every record beneath it. The checked size is recomputed after each toggle.
 */
package app.space.cleanfile;

import android.view.View;

import com.zenrefen.xbcleaner.ui.spacefragment.cleanfileactivity.CleanFileActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class FileCheckListener implements View.OnClickListener {
    public final CleanFileActivity.FileAdapter adapter;
    public final FileEntry entry;
    /**
     * The adapter position captured at bind time, used to refresh this row.
     */
    public final int position;

    public FileCheckListener(CleanFileActivity.FileAdapter adapter, FileEntry entry, int position)
    {
        this.adapter=adapter;
        this.entry=entry;
        this.position=position;
    }
    @Override
    public void onClick(View v) {
        entry.selected = !entry.selected;
        adapter.notifyItemChanged(position);
        File file = entry.file;
        if (entry.selected) {
            adapter.activity.checkedPaths.add(file.getAbsolutePath());
            // 选中目录后，去掉其直接子项的单独选中记录
            Iterator<String> iterator = adapter.activity.checkedPaths.iterator();
            while (iterator.hasNext()) {
                String path = iterator.next();
                // Only exact parent matches are removed, so /a/b/c/d stays when /a/b is checked;
                // the folder's own path also stays, since its parent differs.
                if (new File(path).getParent().equals(file.getAbsolutePath())) {
                    iterator.remove();
                }
            }
        } else {
            adapter.activity.checkedPaths.remove(file.getAbsolutePath());
            adapter.uncheckParents(file);
            if (file.isDirectory()) {
                // 取消选中目录时，一并去掉其下层的选中记录
                ArrayList<String> toRemove = new ArrayList<>();
                for (String path : adapter.activity.checkedPaths) {
                    // Matches the paths under the directory, so /a/bc and what it holds stay
                    // when /a/b is unchecked.
                    if (path.startsWith(file.getAbsolutePath() + File.separator)) {
                        toRemove.add(path);
                    }
                }
                // Matches are gathered first and removed after the loop, because removing from
                // checkedPaths while a for-each walks it can throw.
                for (String path : toRemove) {
                    adapter.activity.checkedPaths.remove(path);
                }
            }
        }
        // Runs on both branches, after every change to checkedPaths.
        adapter.activity.updateCheckedSize();
    }
}
