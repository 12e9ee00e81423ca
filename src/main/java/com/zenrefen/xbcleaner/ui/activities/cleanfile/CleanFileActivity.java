/*
 * Lets the user browse folders from the storage root and check files, with the checked total shown
 * in the toolbar. backStack holds FileStat entries of path, position and offset. onBackPressed and
 * the toolbar back item pop the last entry, show that folder and restore its scroll.
 * FileListAdapter draws the list, CheckAllListener is tied to the menu checkbox, and
 * CleanClickListener handles the clean button.
 */
package com.zenrefen.xbcleaner.ui.activities.cleanfile;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.RecyclerViewDragBar;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import app.file.list.FileStat;
import app.filebrowser.FileItem;
import app.filebrowser.FileSortActivity;
import app.filebrowser.FileStore;
import app.util.AppUtils;

/**
 * Browses directories starting at the storage root. checkedPaths is a LinkedHashSet, so it keeps paths in
 * the order they were checked and holds each path only once.
 */
public class CleanFileActivity extends FileSortActivity {
    public RecyclerView recyclerView;
    public FileListAdapter adapter;
    public LinearLayoutManager layoutManager;

    public final LinkedList fileItems = new LinkedList<>();
    /**
     * Entries are taken from the end, so the last one added is the first restored. Each entry
     * carries the folder path plus the list position and pixel offset to scroll back to.
     */
    public final LinkedList<FileStat> backStack = new LinkedList<>();

    /**
     * True only while onBackPressed calls showDirectory, so code reached from that call can tell a
     * back step from a forward one.
     */
    public boolean navigatingBack;

    public final LinkedHashSet<String> checkedPaths = new LinkedHashSet<>();
    /**
     * Starts at the storage root. The home button compares against that root to choose between
     * closing at once and asking first.
     */
    public String currentPath = FileStore.storageRoot.getAbsolutePath();
    public MenuItem checkedSizeItem;

    /**
     * Holds the last total computed by updateMenuSize, in bytes.
     */
    public long checkedSize = 0;

    @Override
    public final void onBackPressed() {
        // With no history left, back falls through to the inherited handling.
        if (backStack.isEmpty()) {
            super.onBackPressed();
        } else {
            // 返回上一页
            FileStat backHistoryEntry = backStack.removeLast();
            String backPath = backHistoryEntry.path;

            // The flag is cleared right after the call, so it does not carry into later
            // navigation.
            navigatingBack = true;
            adapter.showDirectory(new File(backPath));
            navigatingBack = false;

            // Any scroll still running is stopped first; otherwise it would keep moving the list
            // after the restored position is set.
            recyclerView.stopScroll();

            // Restores the row and pixel offset that were saved for that folder.
            layoutManager.scrollToPositionWithOffset(backHistoryEntry.position,backHistoryEntry.offset);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clean_file);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler_view_clean_file);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FileListAdapter(this);
        recyclerView.setAdapter(adapter);

        RecyclerViewDragBar dragBar = findViewById(R.id.layout_drag_bar);
        // The drag bar needs the same layout manager and adapter the list uses, so it is attached
        // after both are set.
        dragBar.attachTo(recyclerView, layoutManager, adapter);

        // The first listing is the storage root, which matches the starting value of currentPath.
        adapter.showDirectory(FileStore.storageRoot);

        findViewById(R.id.text_clean).setOnClickListener(new CleanClickListener(this));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clean_file_nav_menu, menu);

        // Kept so updateMenuSize can retitle it. It stays null until the menu is built.
        checkedSizeItem = menu.findItem(R.id.menu_checked_size);

        MenuItem checkedItem = menu.findItem(R.id.action_check);
        CheckBox checkBox = (CheckBox) checkedItem.getActionView();
        // The check-all box is the menu item's action view, so its listener goes on the CheckBox
        // and not on the item.
        checkBox.setOnCheckedChangeListener(new CheckAllListener(this));

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_back) {
            // The toolbar back item uses the same back-stack handling as the hardware back key.
            onBackPressed();

            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // At the root the screen closes at once; in any deeper folder the user must confirm
            // first.
            if (currentPath.equals(FileStore.storageRoot.getAbsolutePath())) {
                finish();
            } else {
                new android.app.AlertDialog.Builder(this)
                        .setMessage("是否退出清理文件界面")
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            // Calls the inherited back handling directly and skips this class's
                            // back stack, so confirming leaves the screen instead of going up one
                            // folder.
                            super.onBackPressed();
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Recomputes the total from scratch on each call, so unchecking needs no subtraction. Paths
     * missing from the scan index add nothing. checkedSizeItem must already be set by
     * onCreateOptionsMenu. Example: checked files of 1000 and 2500 bytes give 3500 before
     * formatting.
     */
    public final void updateMenuSize() {
        checkedSize = 0;
        for (String path : checkedPaths) {
            FileItem fileItem = FileStore.fileIndex.get(path);
            if (fileItem != null) {
                checkedSize += fileItem.length;
            }
        }
        checkedSizeItem.setTitle(AppUtils.formatSize(checkedSize));
    }
}
