package com.zenrefen.xbcleaner.ui.bigfilelist;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;

import clicks.ClickListener;

import checks.DeleteFabListener;

import base.RecyclerDragHelper;
import base.BaseActivity;

import util.ActivityUtils;

import bigfile.BigFileAdapter;
import bigfile.BigFileLoadTask;

/**
 * Screen for large files. The list is loaded on a worker thread, and selection and deletion go
 * through listeners that are given this activity.
 */
public class ClearBigFileActivity extends BaseActivity {

    public MenuItem checkedSizeItem;
    public BigFileAdapter adapter;

    public ClearBigFileActivity() {
        super(0);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.big_file_menu, menu);

        // Stays null until the options menu is created, so anything writing the checked size must
        // not run before that.
        checkedSizeItem = menu.findItem(R.id.menu_checked_size);

        CheckBox selectAllCheckBox = (CheckBox) menu.findItem(R.id.action_check_all).getActionView();
        selectAllCheckBox.setOnCheckedChangeListener(
                new DeleteFabListener(this, 1, selectAllCheckBox));

        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_big_file);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().m(true);
        ActivityUtils.setupActivity(this);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter is created and attached before the loading thread starts, so the task always
        // finds one in place.
        adapter = new BigFileAdapter();
        recyclerView.setAdapter(adapter);
        RecyclerDragHelper itemTouchHelper = new RecyclerDragHelper(recyclerView.getContext());
        itemTouchHelper.attach(recyclerView, linearLayoutManager, adapter);

        findViewById(R.id.fab).setOnClickListener(new ClickListener(10, this));

        new Thread(new BigFileLoadTask(0, this)).start();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity but still falls through to the superclass, whose result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
