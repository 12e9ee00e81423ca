/*
 * Lists indexed files, newest first, in a TimeLineAdapter and shows the total size of the ticked
 * files in a menu item. loadFiles filters and sorts on a worker thread, then replaces the
 * adapter's list on the UI thread. The picture-only item clears the selection and reloads with
 * images only. The fab passes the ticked paths to CleanListDialog. Its confirm callback removes
 * the deleted paths from the selection, updates the title and removes them through ListRemover. It
 * then reloads with the stored filter.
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

import app.cleaner.files.TimeLineAdapter;
import app.filebrowser.CleanListDialog;
import app.filebrowser.FileStore;
import app.filebrowser.MediaItem;
import app.filebrowser.ThemedActivity;
import app.main.storage.ListRemover;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 时间线清理：按天列出扫描到的文件（新的在前），勾选后经 CleanListDialog（FileCleaner）删除。
 */
public class TimeLineCleanActivity extends ThemedActivity {

    public RecyclerView recyclerView;
    public TimeLineAdapter adapter;
    public LinearLayoutManager layoutManager;
    public MenuItem checkedSizeItem;
    /**
     * The last filter passed to loadFiles. deleteCheckedFiles reloads with it, so the picture-only
     * view survives a delete.
     */
    public boolean onlyPictures = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_line_clean);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TimeLineAdapter();
        recyclerView.setAdapter(adapter);
        // false loads the full timeline. The picture-only menu item loads again with true.
        loadFiles(false);

        View fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> deleteCheckedFiles());
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.time_line_file_menu,menu);
        // checkedSizeItem is set only here, so updateTitle depends on the menu having been
        // created.
        checkedSizeItem = menu.findItem(R.id.menu_checked_size);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch(menuItem.getItemId()){
            case R.id.menu_choose_only_picture:
                AppUtils.showToast(getString(R.string.toast_show_only_pictures_memory));
                // Ticks of files that may no longer be listed are dropped.
                adapter.selectedPaths.clear();
                // The title drops to zero straight away, matching the cleared selection, before
                // the reload finishes.
                updateTitle(0);
                loadFiles(true);
                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /** Called by the adapter's check listeners with the checked total. */
    public void updateTitle(long size) {
        checkedSizeItem.setTitle(AppUtils.formatSize(size));
    }

    /**
     * Loads the indexed files on a thread, newest first; the adapter lays each day out in rows of
     * two.
     */
    public void loadFiles(final boolean onlyPictures) {
        // The filter is stored before the thread starts, so a delete confirmed during loading
        // reloads with the same filter.
        this.onlyPictures = onlyPictures;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MediaItem> files = new ArrayList<>();
                for (MediaItem item : FileStore.listLargeFiles()) {
                    // When onlyPictures is false every item passes. When it is true, only paths
                    // that AppUtils.isImage accepts are kept.
                    if (!onlyPictures || AppUtils.isImage(item.path)) {
                        files.add(item);
                    }
                }
                Collections.sort(files, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {
                        // The arguments are swapped to sort by time, newest first: items at times
                        // 5 and 9 come out as 9, then 5. Long.compare avoids the overflow that
                        // casting a long difference to int could cause.
                        return Long.compare(o2.time, o1.time);
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is touched only on the UI thread. files is a new list built
                        // by this run alone.
                        adapter.items = files;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /** The fab: the ticked files go through CleanListDialog, which deletes them with FileCleaner. */
    public void deleteCheckedFiles() {
        CleanListDialog dialog = new CleanListDialog(this);
        dialog.listener = new CleanListDialog.CleanListCallback() {
            @Override
            public void onConfirm(List<String> list) {
                // list holds the deleted paths; FileCleaner has already dropped them from fileIndex.
                for (String path : list) {
                    adapter.selectedPaths.remove(path);
                }
                // The remaining total comes from the adapter after the deleted paths are removed.
                updateTitle(adapter.getSelectedSize());
                ListRemover.Holder.INSTANCE.removePaths(list);
                loadFiles(onlyPictures);
            }
        };
        // The keys are copied into a new list, so the dialog works from a snapshot of the
        // selection taken when the fab is pressed.
        dialog.showDialog(new ArrayList<>(adapter.selectedPaths.keySet()));
    }

}
