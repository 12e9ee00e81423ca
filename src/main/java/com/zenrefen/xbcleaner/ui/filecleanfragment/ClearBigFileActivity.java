/*
 * Lists the large files found by FileStore, biggest first, and deletes the ticked ones after a
 * confirmation dialog. The list is loaded and sorted on a worker thread, wrapped as unticked
 * PathState rows, and handed to BigFileAdapter on the UI thread, which then hides the progress
 * bar. Selection is kept in the adapter's checkedPaths. On confirmation each path is found by
 * searching the current rows, then removed, and the menu's size title is refreshed before the
 * paths go to ListRemover.
 */
package com.zenrefen.xbcleaner.ui.filecleanfragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.RecyclerViewDragBar;

import app.filebrowser.CleanListDialog;
import app.filebrowser.FileStore;
import app.filebrowser.MediaItem;
import app.filebrowser.ThemedActivity;
import app.main.storage.ListRemover;
import app.cleaner.files.BigFileAdapter;
import app.cleaner.files.PathState;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClearBigFileActivity extends ThemedActivity {

    /**
     * Assigned in onCreateOptionsMenu and written after each deletion, so a deletion needs the
     * menu to exist.
     */
    public MenuItem checkedSizeItem;
    public BigFileAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_big_file);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView container = findViewById(R.id.recycler_view);
        final LinearLayoutManager manager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        container.setLayoutManager(manager);

        adapter = new BigFileAdapter();
        container.setAdapter(adapter);

        RecyclerViewDragBar dragBar = findViewById(R.id.layout_drag_bar);
        dragBar.attachTo(container, manager, adapter);

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CleanListDialog dialog = new CleanListDialog(ClearBigFileActivity.this);
                dialog.listener = new CleanListDialog.CleanListCallback() {
                    @Override
                    public void onConfirm(List<String> list) {
                        for (String path : list) {
                            // 待删除数据集位置按路径找：勾选时记下的位置在上方插入复制行、
                            // 或上次只删了一部分后就不再对了
                            int index = 0;
                            while (index < adapter.items.size() && !adapter.items.get(index).path.equals(path)) index++;
                            // A row is removed only when its path is still ticked and was found;
                            // the search leaves index equal to the list size when no row matches.
                            // Each search walks the rows from the start.
                            if (adapter.checkedPaths.containsKey(path) && index < adapter.items.size()) {
                                adapter.checkedPaths.remove(path);
                                adapter.items.remove(index);
                                adapter.notifyItemRemoved(index);
                                // Rebinds the rows that moved up so they show and use their new
                                // positions.
                                adapter.notifyItemRangeChanged(index, adapter.getItemCount());
                            }
                        }
                        // Read after the removal loop, so the title reflects the adapter once the
                        // rows are gone.
                        long selectedSize = adapter.getSelectedSize();
                        checkedSizeItem.setTitle(AppUtils.formatSize(selectedSize));
                        ListRemover.Holder.INSTANCE.removePaths(list);
                    }
                };
                // The dialog receives a copy of the ticked paths, not the live key set.
                dialog.showDialog(new ArrayList<>(adapter.checkedPaths.keySet()));
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MediaItem> itemList = FileStore.listLargeFiles();
                // Biggest first: a larger o1 returns -1. With sizes 9 and 5, compare(9, 5) gives
                // -1, so the 9-byte file sorts ahead.
                Collections.sort(itemList, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {
                        long size1 = o1.size;
                        long size2 = o2.size;
                        return size1 > size2 ? -1 : (size1 < size2 ? 1 : 0);
                    }
                });
                // Every row starts unticked; only the path and a false flag are passed, so the
                // sizes used for sorting are not carried into the rows.
                final ArrayList<PathState> entries = new ArrayList<>();
                for (MediaItem item : itemList) {
                    entries.add(new PathState(item.path, false));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.items = entries;
                        adapter.notifyDataSetChanged();
                        // The progress bar stays until the list arrives, and is hidden even when
                        // the list is empty.
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.big_file_menu, menu);
        checkedSizeItem = menu.findItem(R.id.menu_checked_size);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up finishes the activity, but the item still goes to the superclass, whose result is
        // returned.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
