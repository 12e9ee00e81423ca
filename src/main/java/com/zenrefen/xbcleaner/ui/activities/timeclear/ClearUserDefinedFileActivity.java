/*
 * Shows the user's chosen files for timed cleaning, lets the user tick entries, and shows the
 * total size of the ticked entries in the menu. onCreate connects the list to a UserFileAdapter
 * and a drag bar, and starts a ScanRunnable on a background thread. It also connects the fab to
 * AddUserFileDialog and the clock icon to TimeClearDialog. checkedFiles holds the ticked paths and
 * adapter.fileInfos maps paths to FileInfo. updateMenuSize adds up the sizes of paths found in
 * both. checkedSizeItem is set only in onCreateOptionsMenu, so updateMenuSize relies on the menu
 * already existing.
 */
package com.zenrefen.xbcleaner.ui.activities.timeclear;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.RecyclerViewDragBar;

import java.util.HashSet;

import app.filebrowser.ThemedActivity;
import app.main.storage.Preferences;
import app.util.AppUtils;

public class ClearUserDefinedFileActivity extends ThemedActivity {

    /**
     * Total bytes of the ticked files. updateMenuSize rebuilds it from scratch instead of
     * adjusting it on each tick.
     */
    public long checkedSize = 0;
    /**
     * Paths the user has ticked. It may hold paths that are absent from adapter.fileInfos, and
     * updateMenuSize skips those.
     */
    public final HashSet<String> checkedFiles = new HashSet<>();

    public RecyclerView recyclerView;
    public UserFileAdapter adapter;
    public LinearLayoutManager layoutManager;
    public MenuItem checkedSizeItem;

    public ClearUserDefinedFileActivity() {
        super(0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_user_defined_file);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UserFileAdapter(this);
        recyclerView.setAdapter(adapter);
        ((RecyclerViewDragBar) findViewById(R.id.layout_drag_bar)).attachTo(recyclerView, layoutManager, adapter);

        // The scan runs off the main thread, so onCreate returns without waiting for it.
        new Thread(new ScanRunnable(this)).start();

        findViewById(R.id.fab).setOnClickListener(view -> AddUserFileDialog.showDialog(this));

        ImageView timeClearImageView = findViewById(R.id.time_clear);
        // The preference defaults to true, so the icon is tinted when the key has never been
        // written. Only the on state is tinted here; the off state keeps the icon's default look.
        boolean isTimeClearOn = Preferences.prefs.getBoolean("time_clear_on", true);
        if (isTimeClearOn)
            timeClearImageView.setColorFilter(Color.parseColor("#2d8ee4"));
        timeClearImageView.setOnClickListener(view -> TimeClearDialog.initView(this, timeClearImageView));

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.question_cache_menu,menu);
        checkedSizeItem = menu.findItem(R.id.menu_checked_size);
        //处理全选按钮
        CheckBox actionCheckCheckBox = (CheckBox) menu.findItem(R.id.action_check).getActionView();
        // Select-all changes every entry in adapter.fileInfos, not only the visible rows.
        // checkedFiles is a set, so adding a path that is already there changes nothing.
        actionCheckCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            for (FileInfo info : adapter.fileInfos.values()){
                info.isChecked = isChecked;
                if (info.isChecked)
                    checkedFiles.add(info.path);
                else
                    checkedFiles.remove(info.path);
            }
            // Every row is redrawn because any number of check states may have changed. The size
            // title is then recomputed from the updated set.
            adapter.notifyDataSetChanged();
            updateMenuSize();
        });
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow closes this screen. Other items fall through to the superclass.
        if (menuItem.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public final void updateMenuSize(){
        // The total is reset before summing, so repeated calls do not pile up. Example:
        // checkedFiles {a, b, c}, where fileInfos holds a=100 and b=50 and has no c, gives 150.
        checkedSize = 0;
        for (String path : checkedFiles){
            if (adapter.fileInfos.containsKey(path))
                checkedSize += adapter.fileInfos.get(path).size;
        }
        checkedSizeItem.setTitle(AppUtils.formatSize(checkedSize));
    }

}
