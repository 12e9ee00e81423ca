/*
 * Lists big files for deletion: onCreate builds a vertical list backed by a BigFileAdapter, fixes
 * a drag bar to it and starts a BigFileScanRunnable on its own thread with this activity. The
 * floating button asks the adapter for the ticked paths and has it delete them. The options menu
 * adds a check-all box that ticks or clears every row in the adapter.
 */
package com.zenrefen.xbcleaner.ui.activities.bigfilelist;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.RecyclerViewDragBar;

import java.util.List;

import app.filebrowser.ThemedActivity;

public class ClearBigFileActivity extends ThemedActivity {
    public BigFileAdapter adapter;
    /**
     * Filled from menu_checked_size in onCreateOptionsMenu, so it stays null until the options
     * menu has been built.
     */
    public MenuItem checkedSizeItem;

    public ClearBigFileActivity() {
        super(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_big_file);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 左上角添加返回箭头

        //显示内容
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new BigFileAdapter();
        recyclerView.setAdapter(adapter);

        //设置recyclerView拖动排序
        ((RecyclerViewDragBar) findViewById(R.id.layout_drag_bar)).attachTo(recyclerView, linearLayoutManager, adapter);

        //删除按钮
        findViewById(R.id.fab).setOnClickListener(v -> {
            // The ticked paths are fetched first only to test whether anything is selected; the
            // deletion itself goes through removeCheckedFiles.
            List<String> paths = adapter.getCheckedPaths();
            // With nothing ticked the user gets a hint and no deletion is attempted.
            if(paths.isEmpty()) {
                Toast.makeText(this, "请先选择要删除的内容", Toast.LENGTH_SHORT).show();
                return;
            }

            // The count the adapter returns is what the toast reports, for example "清理3个文件(夹)成功"
            // when it returns 3.
            int successCount = adapter.removeCheckedFiles();
            Toast.makeText(this, "清理" + successCount + "个文件(夹)成功", Toast.LENGTH_SHORT).show();
        });

        //后台扫描文件并添加显示
        Thread thread = new Thread(new BigFileScanRunnable(this));
        // The scan runs off the main thread, so onCreate returns while results are still being
        // gathered.
        thread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //加载菜单条
        getMenuInflater().inflate(R.menu.big_file_check_menu, menu);
        checkedSizeItem = menu.findItem(R.id.menu_checked_size);

        MenuItem actionCheckItem = menu.findItem(R.id.action_check_all);
        CheckBox actionCheckBox = (CheckBox) actionCheckItem.getActionView();
        actionCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only a real tap sets the pressed state, so calls to setChecked from code do not tick
            // or clear every row.
            if(actionCheckBox.isPressed()) {
                adapter.setAllChecked(isChecked);
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Finishing here still falls through to the superclass call, whose result is returned.
        if(id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
