package com.zenrefen.xbcleaner.ui.whiteappconfigactivity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;

import java.util.concurrent.CopyOnWriteArrayList;

import p6.RecyclerDragHelper;
import p6.BaseActivity;

import r7.AppLoadRunnable;
import r7.AppSearchWatcher;

import t9.ActivityUtils;

import y6.FileListAdapter;

public class WhiteAppConfigActivity extends BaseActivity {

    public static final int defaultFlags = 0;
    public PackageManager packageManager;
    public CopyOnWriteArrayList appList;
    public FileListAdapter adapter;
    public boolean appsLoaded = false;

    public WhiteAppConfigActivity() {
        super(0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_app_config);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//返回键

        ActivityUtils.applyWindowInsets(this);

        packageManager = getPackageManager();
        RecyclerView recyclerView = findViewById(R.id.recycler_view_app_list);

        adapter = new FileListAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        new RecyclerDragHelper(this).attachTo(recyclerView, layoutManager, adapter);

        appList = new CopyOnWriteArrayList<>();
        new Thread(new AppLoadRunnable(this, 0)).start();

        EditText editText = findViewById(R.id.edit_search_app);
        editText.addTextChangedListener(new AppSearchWatcher(this, layoutManager));


    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home) {
            this.finish();
            return true;
        }
        return false;
    }

}
