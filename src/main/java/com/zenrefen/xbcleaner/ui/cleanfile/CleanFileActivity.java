package com.zenrefen.xbcleaner.ui.cleanfile;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import action.ClickListener;

import common.AppData;
import common.BaseActivity2;
import common.CleanRecord;
import common.RecyclerDragHelper;

import filelist.FileListAdapter;

import history.DirectoryHistoryEntry;

import listener.CheckAllListener;

import util.ActivityUtils;

/**
 * Browser for choosing files to clean, starting at AppData.rootDir; backStack holds the
 * directories left behind, each with its scroll position.
 */
public class CleanFileActivity extends BaseActivity2 {
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public FileListAdapter adapter;

    public boolean isNavigating;
    public final LinkedList<DirectoryHistoryEntry> backStack = new LinkedList<>();//保存目录和的滚动位置
    public String currentPath = AppData.rootDir.getAbsolutePath();//当前路径
    public final LinkedList fileItems = new LinkedList<>();
    public final LinkedHashSet<String> checkedPaths = new LinkedHashSet<>();//选中项
    public long checkedSize = 0L;//选中文件大小
    public MenuItem checkedSizeItem;

    @Override
    public final void onBackPressed() {
        // With no history left, back behaves as the default and leaves the screen.
        if (backStack.isEmpty()) {
            super.onBackPressed();
        } else {
            // The last entry is the most recently left directory.
            DirectoryHistoryEntry entry = backStack.removeLast();//目录路径和上次滚动位置
            String path = entry.file.getAbsolutePath();
            // The flag is true only while this reload runs and is cleared right after it.
            isNavigating = true;
            adapter.loadDirectory(new File(path));
            isNavigating = false;
            recyclerView.e0();
            // Restore scrolling only after the reload, so the saved position and top offset refer
            // to the new list.
            layoutManager.scrollToPositionWithOffset(entry.offset, entry.top);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_file);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ActivityUtils.initActivity(this);

        recyclerView = findViewById(R.id.recycler_view_clean_file);
        layoutManager = new LinearLayoutManager(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileListAdapter(this);
        recyclerView.setAdapter(adapter);

        new RecyclerDragHelper(recyclerView.getContext())
                .attach(recyclerView, layoutManager, adapter);

        adapter.loadDirectory(AppData.rootDir);

        findViewById(R.id.text_clean).setOnClickListener(new ClickListener(12, this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_back) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Up at the root just closes. Deeper in, it asks first, because confirming calls
            // super.onBackPressed() and skips the whole back stack.
            if (currentPath.equals(AppData.rootDir.getAbsolutePath())) {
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
     * Recomputes the total from scratch on every call. Paths with no record count as zero. Needs
     * onCreateOptionsMenu to have set checkedSizeItem.
     */
    public final void updateMenuSize() {
        checkedSize = 0L;
        for (String path : checkedPaths) {
            CleanRecord record = AppData.recordMap.get(path);
            if (record != null) {
                checkedSize += record.size;
            }
        }

        checkedSizeItem.setTitle(ActivityUtils.formatSize(checkedSize));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clean_file_nav_menu, menu);

        checkedSizeItem = menu.findItem(R.id.menu_checked_size);

        MenuItem item_check = menu.findItem(R.id.action_check);
        CheckBox cb = (CheckBox) item_check.getActionView();//获取actionLayout的view
        cb.setOnCheckedChangeListener(new CheckAllListener(5, this));

        return true;
    }
}
