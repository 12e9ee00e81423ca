package com.zenrefen.xbcleaner.ui.activities.cleanfile;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;

import f1.CheckedChangeListener;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * Browses directories starting at rootDir. checkedPaths is a LinkedHashSet, so it keeps paths in
 * the order they were checked and holds each path only once.
 */
public class CleanFileActivity extends n6.SortHostActivity {
    public RecyclerView recyclerView;
    public w6.FileListAdapter adapter;
    public LinearLayoutManager layoutManager;

    public final LinkedList fileItems = new LinkedList<>();
    public final LinkedList backStack = new LinkedList<>();

    public boolean navigatingBack;

    public final LinkedHashSet<String> checkedPaths = new LinkedHashSet<>();
    public String currentPath = n6.PathConstants.rootDir.getAbsolutePath();
    public MenuItem checkedSizeItem;

    public long checkedSize = 0;

    @Override
    public final void onBackPressed() {
        // With no saved history, back leaves the screen as usual. Otherwise it reopens the
        // previous directory and restores the position and offset saved with it.
        if (backStack.isEmpty()) {
            super.onBackPressed();
        } else {
            // 返回上一页
            z6.BackHistoryEntry backHistoryEntry = (z6.BackHistoryEntry) backStack.removeLast();
            String backPath = backHistoryEntry.file.getAbsolutePath();

            // The flag is true only while showDirectory runs for a back step. It is reset right
            // after, so every other showDirectory call sees false.
            navigatingBack = true;
            adapter.showDirectory(new File(backPath));
            navigatingBack = false;

            recyclerView.e0();

            layoutManager.l1(backHistoryEntry.position,backHistoryEntry.offset);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clean_file);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().m(true);
        n2.StatusBarUtil.setup(this);

        recyclerView = findViewById(R.id.recycler_view_clean_file);

        layoutManager = new LinearLayoutManager(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new w6.FileListAdapter(this);
        recyclerView.setAdapter(adapter);

        n6.DragSortHelper dragSortHelper = new n6.DragSortHelper(recyclerView.getContext());
        dragSortHelper.attach(recyclerView, layoutManager, adapter);

        adapter.showDirectory(n6.PathConstants.rootDir);

        findViewById(R.id.text_clean).setOnClickListener(new e.ActionClickListener(13, this));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clean_file_nav_menu, menu);

        checkedSizeItem = menu.findItem(R.id.menu_checked_size);

        MenuItem checkedItem = menu.findItem(R.id.action_check);
        CheckBox checkBox = (CheckBox) checkedItem.getActionView();
        checkBox.setOnCheckedChangeListener(new CheckedChangeListener(5, this));

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_back) {
            // The toolbar back item walks the same directory history as the system back key.
            onBackPressed();

            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // At the root, home closes the screen at once; deeper in the tree it asks first. The
            // dialog's OK calls super.onBackPressed, which skips the history walk above and leaves
            // the screen.
            if (currentPath.equals(n6.PathConstants.rootDir.getAbsolutePath())) {
                finish();
            } else {
                new android.app.AlertDialog.Builder(this)
                        .setMessage("是否退出清理文件界面")
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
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
     * missing from fileMap add nothing. checkedSizeItem must already be set by
     * onCreateOptionsMenu. Example: checked files of 1000 and 2500 bytes give 3500 before
     * formatting.
     */
    public final void updateMenuSize() {
        checkedSize = 0;
        for (String path : checkedPaths) {
            n6.FileModel fileModel = (n6.FileModel) n6.PathConstants.fileMap.get(path);
            if (fileModel != null) {
                checkedSize += fileModel.size;
            }
        }
        checkedSizeItem.setTitle(n2.SizeFormatter.format(checkedSize));
    }
}
