/*
 * Lists the files from FileStore's large-file scan, largest first, and lets the user tick rows and
 * delete them. The scan runs on a background thread, and the result is handed to the main thread
 * as the adapter's items. Ticks live in two places: each PathState's checked flag, and
 * adapter.checkedPaths, which maps a path to its row position. The select-all box, each row
 * checkbox and the clean dialog all edit these, then refresh the menu title that shows the ticked
 * size. That title item is set in onCreateOptionsMenu, so these handlers need the menu to exist
 * first.
 */
package com.zenrefen.xbcleaner.ui.bigfilelist;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.RecyclerViewDragBar;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.cleaner.files.BigFileAdapter;
import app.cleaner.files.PathState;
import app.filebrowser.CleanListDialog;
import app.filebrowser.FileStore;
import app.filebrowser.MediaItem;
import app.filebrowser.ThemedActivity;
import app.main.storage.ListRemover;
import app.util.AppUtils;

public class ClearBigFileActivity extends ThemedActivity {

    /**
     * Its title shows the formatted total of the ticked files; it stays null until
     * onCreateOptionsMenu runs.
     */
    public MenuItem checkedSizeItem;
    public BigFileAdapter adapter;

    public ClearBigFileActivity() {
        super(0);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.big_file_check_menu, menu);

        checkedSizeItem = menu.findItem(R.id.menu_checked_size);

        // The check-all item's action view must be a CheckBox, or this cast throws
        // ClassCastException.
        CheckBox selectAllCheckBox = (CheckBox) menu.findItem(R.id.action_check_all).getActionView();
        selectAllCheckBox.setOnCheckedChangeListener(
                (button, isChecked) -> {
                    // Only a tap on the box (un)checks every row.
                    if (!selectAllCheckBox.isPressed()) return;
                    // Clearing first means unchecking leaves the map empty, and checking rebuilds
                    // it with every path at its current index.
                    adapter.checkedPaths.clear();
                    for (int i = 0; i < adapter.items.size(); i++) {
                        adapter.items.get(i).checked = isChecked;
                        if (isChecked) adapter.checkedPaths.put(adapter.items.get(i).path, i);
                    }
                    adapter.notifyDataSetChanged();
                    checkedSizeItem.setTitle(AppUtils.formatSize(adapter.getSelectedSize()));
                });

        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_big_file);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new BigFileAdapter() {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // The row's own tick listener reports to the home tab's big-file screen; this one
                // reports to this screen.
                PathState item = items.get(position);
                ((BigFileViewHolder) holder).checkBox.setOnClickListener(v -> {
                    item.checked = !item.checked;
                    if (item.checked) checkedPaths.put(item.path, position);
                    else checkedPaths.remove(item.path);
                    notifyItemChanged(position);
                    checkedSizeItem.setTitle(AppUtils.formatSize(getSelectedSize()));
                });
            }
        };
        recyclerView.setAdapter(adapter);
        RecyclerViewDragBar dragBar = findViewById(R.id.layout_drag_bar);
        dragBar.attachTo(recyclerView, linearLayoutManager, adapter);

        findViewById(R.id.fab).setOnClickListener(v -> {
            CleanListDialog dialog = new CleanListDialog(this);
            dialog.listener = list -> {
                // The deleted rows go; the others keep their ticks.
                for (int i = adapter.items.size() - 1; i >= 0; i--) {
                    if (list.contains(adapter.items.get(i).path)) adapter.items.remove(i);
                }
                // Dropping the deleted paths keeps getSelectedSize from counting files that no
                // longer exist.
                adapter.checkedPaths.keySet().removeAll(list);
                adapter.notifyDataSetChanged();
                checkedSizeItem.setTitle(AppUtils.formatSize(adapter.getSelectedSize()));
                ListRemover.Holder.INSTANCE.removePaths(list);
            };
            // The dialog gets a copy of the ticked paths, so later edits to checkedPaths do not
            // change the list it is working on.
            dialog.showDialog(new ArrayList<>(adapter.checkedPaths.keySet()));
        });

        new Thread(() -> {
            // The scan's files, largest first, none ticked.
            List<MediaItem> files = FileStore.listLargeFiles();
            // Comparing b to a sorts in descending order: sizes 10, 500, 3 become 500, 10, 3.
            Collections.sort(files, (a, b) -> Long.compare(b.size, a.size));
            List<PathState> entries = new ArrayList<>();
            for (MediaItem file : files) entries.add(new PathState(file.path, false));
            // The adapter and views are only touched on the main thread; the scan and the sort
            // stay on the worker thread.
            runOnUiThread(() -> {
                adapter.items = entries;
                adapter.notifyDataSetChanged();
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            });
        }).start();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // After finish() the home item still goes to the superclass, which decides the return
        // value.
        return super.onOptionsItemSelected(item);
    }
}
