package com.zenrefen.xbcleaner.ui.activities.timelineclean;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.App;
import com.zenrefen.xbcleaner.R;

import j7.TimeLineAdapter;

import n2.StatusBarUtil;

import n6.BaseActivity;

import r7.ToastUtil;

import t6.RegisterClickListener;

import v4.TimeLineRunnable;

public class TimeLineCleanActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public TimeLineAdapter adapter;
    public LinearLayoutManager layoutManager;
    public MenuItem menuItem;

    public TimeLineCleanActivity() {
        super(1);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_line_clean);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        StatusBarUtil.setup(this);
        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TimeLineAdapter();
        recyclerView.setAdapter(adapter);
        RegisterClickListener listener = RegisterClickListener.getInstance(this);
        // false loads the full timeline. The picture-only menu item starts its own runnable with
        // true.
        new Thread(new TimeLineRunnable(this, false, listener)).start();

        View fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> ClearTimeLineCacheDialog.initView());
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.time_line_file_menu,menu);
        // The menuItem parameter in onOptionsItemSelected hides this field.
        menuItem = menu.findItem(R.id.menu_checked_size);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handled ids return true. Any other id falls through to super.
        switch(menuItem.getItemId()){
            case R.id.menu_choose_only_picture:
                ToastUtil.show(App.context.getString(R.string.toast_show_only_pictures_memory));
                RegisterClickListener listener = RegisterClickListener.getInstance(this);
                // Every tap starts a separate thread.
                new Thread(new TimeLineRunnable(this, true, listener)).start();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

}
