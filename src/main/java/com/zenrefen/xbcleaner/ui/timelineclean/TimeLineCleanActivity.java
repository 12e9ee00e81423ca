package com.zenrefen.xbcleaner.ui.timelineclean;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.App;
import com.zenrefen.xbcleaner.R;

import e.ClickListener;

import j2.ToastUtils;

import m7.TimeLineAdapter;

import p6.BaseActivity;

import r4.LoadRepeatFilesTask;

import t9.ActivityUtils;

import v6.PasswordStore;

/**
 * 时间线清理。
 */
public class TimeLineCleanActivity extends BaseActivity {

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

        ActivityUtils.setup(this);

        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TimeLineAdapter();
        recyclerView.setAdapter(adapter);

        PasswordStore passwordHelper = PasswordStore.getInstance(this);
        new Thread(new LoadRepeatFilesTask(this, false, passwordHelper)).start();

        findViewById(R.id.fab).setOnClickListener(new ClickListener(16, this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.menu_choose_only_picture) {
            ToastUtils.showToast(App.context.getString(R.string.toast_show_only_pictures_memory));
            PasswordStore passwordHelper = PasswordStore.getInstance(this);
            new Thread(new LoadRepeatFilesTask(this, true, passwordHelper)).start();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public MenuItem checkedSizeItem;

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.time_line_file_menu, menu);
        checkedSizeItem = menu.findItem(R.id.menu_checked_size);
        return true;
    }


}
