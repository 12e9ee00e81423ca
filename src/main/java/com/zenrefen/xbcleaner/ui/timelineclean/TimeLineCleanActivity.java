/*
 * Lists the files returned by the file store's large-file scan, newest first, and lets the user
 * tick them and delete the ticked ones. Loading always runs on a worker thread and hands the
 * sorted list to the adapter on the UI thread. Ticks live in the adapter's selectedPaths map, and
 * the checked-size menu item shows their total. The clean dialog receives a snapshot of those
 * paths. Once it confirms, the confirmed paths are unticked and removed, and the list is reloaded
 * with the same picture-only filter as before.
 */
package com.zenrefen.xbcleaner.ui.timelineclean;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.App;
import com.zenrefen.xbcleaner.R;

import android.widget.CheckBox;

import java.util.ArrayList;

import java.util.List;

import app.cleaner.files.TimeLineAdapter;

import app.filebrowser.CleanListDialog;

import app.filebrowser.FileStore;

import app.filebrowser.MediaItem;
import app.filebrowser.ThemedActivity;
import app.main.storage.ListRemover;
import app.util.AppUtils;

/**
 * 时间线清理。
 */
public class TimeLineCleanActivity extends ThemedActivity {

    public TimeLineAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    public TimeLineCleanActivity() {
        super(1);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_line_clean);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The anonymous subclass only rewires the two checkboxes of each row. The adapter's own
        // binding still runs first.
        adapter = new TimeLineAdapter() {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // Position 0 gets no tick listeners. Every later row maps to two items: position 3
                // maps to items 4 and 5.
                if (position == 0) return;
                // The row's own tick listeners report to the home tab's time line; these report here.
                TimeLineViewHolder row = (TimeLineViewHolder) holder;
                // Listeners are set again on every bind because view holders are recycled, and
                // setOnClickListener replaces the listener left by the previous position.
                row.check1.setOnClickListener(v -> onTick(row.check1, (position - 1) * 2));
                row.check2.setOnClickListener(v -> onTick(row.check2, (position - 1) * 2 + 1));
            }
        };
        recyclerView.setAdapter(adapter);

        // Loading must stay off the UI thread. load itself posts the result back.
        new Thread(() -> load(false)).start();

        findViewById(R.id.fab).setOnClickListener(v -> {
            CleanListDialog dialog = new CleanListDialog(this);
            // The dialog hands back the paths it removed. They are unticked and the total is
            // refreshed before removal and reload, so the size shown never counts deleted files.
            dialog.listener = list -> {
                adapter.selectedPaths.keySet().removeAll(list);
                checkedSizeItem.setTitle(AppUtils.formatSize(adapter.getSelectedSize()));
                ListRemover.Holder.INSTANCE.removePaths(list);
                new Thread(() -> load(onlyPictures)).start();
            };
            // The dialog gets a copy of the ticked paths, so later changes to selectedPaths do not
            // alter the list it shows.
            dialog.showDialog(new ArrayList<>(adapter.selectedPaths.keySet()));
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.menu_choose_only_picture) {
            AppUtils.showToast(App.appContext.getString(R.string.toast_show_only_pictures_memory));
            // Ticks of files the new list may not hold are dropped.
            adapter.selectedPaths.clear();
            checkedSizeItem.setTitle(AppUtils.formatSize(0));
            // The reload passes true, and the delete reload reuses the stored flag, so the
            // picture-only view persists after a deletion.
            new Thread(() -> load(true)).start();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set in onCreateOptionsMenu and null until the menu is created.
     */
    public MenuItem checkedSizeItem;

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.time_line_file_menu, menu);
        checkedSizeItem = menu.findItem(R.id.menu_checked_size);
        return true;
    }

    /**
     * Last filter passed to load, written on the worker thread and read by the delete reload.
     */
    public boolean onlyPictures;

    /** The scan's files (or only its pictures), newest first; the adapter lays each day out two a row. */
    public void load(boolean onlyPictures) {
        this.onlyPictures = onlyPictures;
        List<MediaItem> files = new ArrayList<>();
        for (MediaItem item : FileStore.listLargeFiles()) {
            if (!onlyPictures || AppUtils.isImage(item.path)) files.add(item);
        }
        // Sorts by time in descending order: times 5 and 9 come out as 9, then 5.
        files.sort((a, b) -> Long.compare(b.time, a.time));
        // The whole list is swapped and announced on the UI thread, since the RecyclerView must
        // only see adapter changes there.
        runOnUiThread(() -> {
            adapter.items = files;
            adapter.notifyDataSetChanged();
        });
    }

    public void onTick(CheckBox checkBox, int index) {
        // index comes from the row mapping in onBindViewHolder, so it points into the list current
        // at bind time.
        String path = adapter.items.get(index).path;
        // Ticks are keyed by path. Ticking the same path again only overwrites its stored index,
        // and unticking removes it whatever index it had.
        if (checkBox.isChecked()) adapter.selectedPaths.put(path, index);
        else adapter.selectedPaths.remove(path);
        checkedSizeItem.setTitle(AppUtils.formatSize(adapter.getSelectedSize()));
    }
}
