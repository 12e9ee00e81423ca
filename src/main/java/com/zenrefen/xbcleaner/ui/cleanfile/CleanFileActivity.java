/*
 * Lets the user walk the storage tree in a list, check files and folders, and delete the checked
 * ones. The adapter loads one directory at a time. The back key and the toolbar back item pop
 * backStack, reload that directory and restore its scroll position and offset. checkedPaths is the
 * selection used by the check-all box, the clean button and the size total, and checkedSize is
 * rebuilt from it after each change. The options menu must exist before any size update, since
 * updateMenuSize writes into checkedSizeItem.
 */
package com.zenrefen.xbcleaner.ui.cleanfile;

import android.app.AlertDialog;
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
import app.filebrowser.CleanListDialog;
import app.filebrowser.FileItem;
import app.filebrowser.FileSortActivity;
import app.filebrowser.FileStore;
import app.main.storage.ListRemover;
import app.space.cleanfile.FileEntry;
import app.util.AppUtils;

/**
 * Browser for choosing files to clean, starting at FileStore.storageRoot; backStack holds the
 * directories left behind, each with its scroll position.
 */
public class CleanFileActivity extends FileSortActivity {
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public FileListAdapter adapter;

    /**
     * True only while onBackPressed runs its loadDirectory call.
     */
    public boolean isNavigating;
    public final LinkedList<FileStat> backStack = new LinkedList<>();//保存目录和的滚动位置
    public String currentPath = FileStore.storageRoot.getAbsolutePath();//当前路径
    public final LinkedList fileItems = new LinkedList<>();
    public final LinkedHashSet<String> checkedPaths = new LinkedHashSet<>();//选中项
    public long checkedSize = 0L;//选中文件大小
    public MenuItem checkedSizeItem;

    @Override
    public final void onBackPressed() {
        // With no stored directory left, the activity closes as usual.
        if (backStack.isEmpty()) {
            super.onBackPressed();
        } else {
            FileStat entry = backStack.removeLast();//目录路径和上次滚动位置
            String path = entry.path;
            // The flag is raised just for this reload and dropped as soon as it returns.
            isNavigating = true;
            adapter.loadDirectory(new File(path));
            isNavigating = false;
            // Halting any fling first stops it from carrying the list away from the restored
            // position and offset.
            recyclerView.stopScroll();
            layoutManager.scrollToPositionWithOffset(entry.position, entry.offset);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_file);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        recyclerView = findViewById(R.id.recycler_view_clean_file);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileListAdapter(this);
        recyclerView.setAdapter(adapter);

        ((RecyclerViewDragBar) findViewById(R.id.layout_drag_bar))
                .attachTo(recyclerView, layoutManager, adapter);

        // The first listing is always the storage root, which matches the start value of
        // currentPath.
        adapter.loadDirectory(FileStore.storageRoot);

        findViewById(R.id.text_clean).setOnClickListener(v -> {
            // The confirmed paths are deleted by the dialog; their rows and checks go here.
            CleanListDialog dialog = new CleanListDialog(this);
            dialog.listener = cleanList -> {
                checkedPaths.removeAll(cleanList);
                // Only rows of the folder now shown can match, and they are compared by absolute
                // path.
                adapter.items.removeIf(entry -> cleanList.contains(entry.file.getAbsolutePath()));
                adapter.notifyDataSetChanged();
                // The total is rebuilt after the cleaned paths have left checkedPaths.
                updateMenuSize();
                ListRemover.Holder.INSTANCE.removePaths(cleanList);
            };
            dialog.showDialog(checkedPaths);
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_back) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // At the root the screen closes at once. Deeper in, a confirm dialog is shown, and its
            // OK calls the base onBackPressed, which skips backStack and leaves the screen from
            // any depth.
            if (currentPath.equals(FileStore.storageRoot.getAbsolutePath())) {
                finish();
            } else {
                new AlertDialog.Builder(CleanFileActivity.this)
                        .setMessage("是否退出清理文件界面")
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> super.onBackPressed())
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Recomputes the total from scratch on every call. Paths with no record count as zero, and so
     * do paths whose folder is checked too (its size holds them). Needs
     * onCreateOptionsMenu to have set checkedSizeItem.
     */
    public final void updateMenuSize() {
        checkedSize = 0L;
        for (String path : checkedPaths) {
            FileItem record = FileStore.fileIndex.get(path);
            // A file whose direct parent folder is also checked adds nothing. With /a (100) and
            // /a/b (40) both checked, the total is 100, not 140. A checked grandparent does not
            // stop a file from counting.
            if (record != null && !checkedPaths.contains(new File(path).getParent())) {
                checkedSize += record.length;
            }
        }

        checkedSizeItem.setTitle(AppUtils.formatSize(checkedSize));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clean_file_nav_menu, menu);

        // Kept for updateMenuSize, which sets its title to the formatted total.
        checkedSizeItem = menu.findItem(R.id.menu_checked_size);

        MenuItem checkItem = menu.findItem(R.id.action_check);
        CheckBox checkBox = (CheckBox) checkItem.getActionView();//获取actionLayout的view
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checks or clears every entry of the folder shown; other folders keep their checks.
            for (FileEntry entry : adapter.items) {
                if (isChecked) {
                    checkedPaths.add(entry.file.getAbsolutePath());
                } else {
                    checkedPaths.remove(entry.file.getAbsolutePath());
                }
            }
            // Rows are redrawn for the new checks, then the total is rebuilt.
            adapter.notifyDataSetChanged();
            updateMenuSize();
        });

        return true;
    }
}
