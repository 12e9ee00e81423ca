/*
 * Lists the user-chosen cleaning paths with a checkbox each, lets the user drop checked paths from
 * that list, and toggles the scheduled clean. onCreate reads FileStore.userDefinedPaths on a
 * background thread and hands the result to the UI thread, which preselects the paths whose files
 * still exist. The adapter, the select-all box and the floating button all share selectedPaths,
 * and updateCheckedSize sums the indexed lengths of the selected paths into a menu item title. The
 * floating button passes a copy of the selection to a CleanListDialog; confirmed paths are
 * unselected and handed to ListRemover. A clock icon opens a dialog that shows whether today's
 * scheduled clean has run and flips the time_clear_on preference.
 */
package com.zenrefen.xbcleaner.ui.timeclear;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.RecyclerViewDragBar;

import app.filebrowser.CleanListDialog;
import app.filebrowser.FileStore;
import app.filebrowser.ThemedActivity;
import app.main.storage.IconLoader;
import app.main.storage.ListRemover;
import app.main.storage.Preferences;
import app.cleaner.core.ui.items.CheckClickListener;
import app.cleaner.core.ui.items.InterceptClickListener;
import app.cleaner.core.ui.items.PathClickListener;
import app.util.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClearUserDefinedFileActivity extends ThemedActivity {

    /** This screen's own format, created on first use. */
    public static SimpleDateFormat timeFormat;
    /**
     * Holds the sum of FileStore.fileIndex lengths over selectedPaths, which updateCheckedSize
     * recomputes from scratch.
     */
    public long checkedSize = 0L;
    /**
     * Stays null until onCreateOptionsMenu runs, which can happen after the background load has
     * finished.
     */
    public MenuItem checkedSizeItem;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public FileAdapter adapter;
    /**
     * The adapter reads this to set each row's checkbox, and updateCheckedSize reads it for the
     * sum; the loading callback, the select-all box and the confirm callback write it on the UI
     * thread.
     */
    public Set<String> selectedPaths = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_user_defined_file);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileAdapter();
        recyclerView.setAdapter(adapter);

        RecyclerViewDragBar dragBar = findViewById(R.id.layout_drag_bar);
        dragBar.attachTo(recyclerView,layoutManager,adapter);

        // The scan runs off the UI thread because it calls File.exists for each path. Results are
        // built in local collections and published only on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> list = new ArrayList<>();
                Set<String> existing = new HashSet<>();

                for (String path:FileStore.userDefinedPaths){
                    // Paths outside FileStore.storagePath are left out of the list entirely and
                    // are never preselected.
                    if (!path.startsWith(FileStore.storagePath)){
                        continue;
                    }
                    File file = new File(path);

                    // A path under storage is listed whether or not its file exists, but only
                    // existing ones are preselected, so missing entries show unchecked.
                    list.add(path);
                    if (file.exists()){
                        existing.add(path);
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The whole list is swapped in on the UI thread before notifying, so the
                        // adapter never sees a half-filled list.
                        adapter.paths = list;
                        selectedPaths.addAll(existing);
                        adapter.notifyDataSetChanged();
                        // The menu may not exist yet; in that case onCreateOptionsMenu calls
                        // updateCheckedSize itself once the item is found.
                        if (checkedSizeItem != null) {
                            updateCheckedSize();
                        }
                    }
                });
            }
        }).start();

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CleanListDialog dialog = new CleanListDialog(ClearUserDefinedFileActivity.this);
                dialog.listener = new CleanListDialog.CleanListCallback() {
                    @Override
                    public void onConfirm(final List<String> list) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // Each removal is posted separately to the UI thread's queue. The
                                // final post below is queued after all of them, so the refresh and
                                // the size sum see the selection with every confirmed path already
                                // removed.
                                for (final String path:list){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            selectedPaths.remove(path);
                                        }
                                    });
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        adapter.notifyDataSetChanged();
                                        updateCheckedSize();
                                        // The confirmed list goes to ListRemover only after the
                                        // screen has been refreshed.
                                        ListRemover.Holder.INSTANCE.removePaths(list);
                                    }
                                });
                            }
                        }).start();
                    }
                };
                // The dialog gets a copy, so later changes to selectedPaths do not alter the list
                // it shows or returns.
                dialog.showDialog(new ArrayList<>(selectedPaths));
            }
        });

        final ImageView timeClearIcon = findViewById(R.id.time_clear);
        // The icon gets a blue tint here only when time clear is on; otherwise no filter is
        // applied until the switch below changes it.
        if (Preferences.isTimeClearOn()){
            timeClearIcon.setColorFilter(Color.parseColor("#2d8ee4"));
        }
        timeClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView =
                        LayoutInflater.from(v.getContext()).inflate(R.layout.view_toggle_time_clear,
                                null);
                TextView timeClearTime = dialogView.findViewById(R.id.text_clear_time);

                // This is the same day-key check as the boot receiver.
                int nowDay = (int) AppUtils.toDayKey(System.currentTimeMillis());
                String text;
                // A stored day key equal to today's means a scheduled clean was recorded today,
                // and clear_time then holds its timestamp, shown as hours and minutes.
                if (Preferences.prefs.getInt("time_clear_day",0) == nowDay){
                    long clearTime = Preferences.prefs.getLong("clear_time",0);
                    if (timeFormat == null) {
                        timeFormat = new SimpleDateFormat("HH:mm");
                    }
                    text = "今日已清理，清理时间"+ timeFormat.format(clearTime)+"分";
                }else {
                    text = "今日还未清理";
                }
                timeClearTime.setText(text);

                final SwitchMaterial switchButton = dialogView.findViewById(R.id.switch_button);
                // The switch is set checked before its listener is attached, so this initial state
                // does not write the preference or retint the icon.
                if (Preferences.isTimeClearOn()){
                    switchButton.setChecked(true);
                }
                switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each toggle writes the preference at once and retints the icon. Both
                        // dialog buttons have null listeners, so they only close the dialog, and
                        // Cancel undoes nothing.
                        Preferences.prefs.edit().putBoolean("time_clear_on",isChecked).apply();
                        timeClearIcon.setColorFilter(Color.parseColor(isChecked?"#2d8ee4":"#000000"));
                    }
                });

                new AlertDialog.Builder(ClearUserDefinedFileActivity.this)
                        .setTitle("定期清理")
                        .setView(dialogView)
                        .setPositiveButton(android.R.string.ok,null)
                        .setNegativeButton(android.R.string.cancel,null)
                        .show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.question_cache_menu, menu);

        // The item is kept so updateCheckedSize can set its title later, and the call right after
        // shows the current sum.
        checkedSizeItem = menu.findItem(R.id.menu_checked_size);
        updateCheckedSize();
        MenuItem allCheckedItem = menu.findItem(R.id.action_check);
        CheckBox checkedAllBox = (CheckBox) allCheckedItem.getActionView();
        checkedAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking selects every listed path, including ones whose file no longer exists;
                // unchecking empties the selection.
                if (isChecked){
                    selectedPaths.clear();
                    selectedPaths.addAll(adapter.paths);
                }else {
                    selectedPaths.clear();
                }
                updateCheckedSize();
                adapter.notifyDataSetChanged();
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recomputes from zero each time, and a selected path missing from FileStore.fileIndex adds
     * nothing. For example, two selected paths indexed at 1024 and 4096 give 5120, which
     * AppUtils.formatSize turns into the title. checkedSizeItem must already be set when this
     * runs, which is why the loading callback checks it first.
     */
    public void updateCheckedSize(){
        checkedSize = 0;

        for (String path:selectedPaths){
            if (FileStore.fileIndex.containsKey(path)){
                checkedSize += FileStore.fileIndex.get(path).length;
            }
        }

        checkedSizeItem.setTitle(AppUtils.formatSize(checkedSize));
    }

    /**
     * Keeps no selection state of its own; each bind reads selectedPaths from the enclosing
     * activity.
     */
    public class FileAdapter extends RecyclerView.Adapter{
        /**
         * Gives code that holds only the adapter a way back to the enclosing activity.
         */
        public final ClearUserDefinedFileActivity activity = ClearUserDefinedFileActivity.this;
        /**
         * The loading callback replaces this list as a whole rather than changing it in place.
         */
        public List<String> paths = new ArrayList<>();

        public class FileViewHolder extends RecyclerView.ViewHolder{
            public TextView nameText;
            public TextView sizeText;
            public TextView pathText;
            public TextView sourceText;
            public ImageView iconView;
            public CheckBox checkBox;
            public View interceptView;

            public FileViewHolder(View itemView) {
                super(itemView);

                nameText = itemView.findViewById(R.id.text_name);
                sizeText = itemView.findViewById(R.id.text_size);
                pathText = itemView.findViewById(R.id.text_path);
                sourceText = itemView.findViewById(R.id.text_source);
                iconView = itemView.findViewById(R.id.image_icon);
                checkBox = itemView.findViewById(R.id.checkbox);
                interceptView = itemView.findViewById(R.id.view_intercept_click);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_define_clear_file,
                            parent,false);
            return new FileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final FileViewHolder fileViewHolder = (FileViewHolder)holder;
            final String path = paths.get(position);
            final File file = new File(path);

            // Missing files get an overlay that blocks clicks on the item
            if (file.exists()){
                fileViewHolder.interceptView.setVisibility(View.GONE);
            }else {
                fileViewHolder.interceptView.setVisibility(View.VISIBLE);
            }

            IconLoader.loadIcon(fileViewHolder.iconView, file);
            fileViewHolder.nameText.setText(file.getName());

            // The size comes from FileStore.fileIndex, not from the file on disk, so a path
            // missing from the index shows 0. A vanished file also gets a not-found note appended.
            String text = "大小:";

            long size = 0;
            if (FileStore.fileIndex.containsKey(path)){
                size = FileStore.fileIndex.get(path).length;
            }

            text += AppUtils.formatSize(size);

            if (!file.exists()){
                text += " 文件已不存在";
            }

            fileViewHolder.sizeText.setText(text);
            fileViewHolder.pathText.setText(path);

            String source = AppUtils.getFileSource(path);
            // The source label is hidden when AppUtils.getFileSource returns null or empty, but
            // its click listener is attached either way.
            if (TextUtils.isEmpty(source)){
                fileViewHolder.sourceText.setVisibility(View.GONE);
            }else {
                fileViewHolder.sourceText.setVisibility(View.VISIBLE);
                fileViewHolder.sourceText.setText(source);
            }
            fileViewHolder.sourceText.setOnClickListener(new PathClickListener(this,source));

            fileViewHolder.checkBox.setVisibility(View.VISIBLE);
            // Both branches set the checkbox explicitly because a recycled holder keeps the state
            // of the row it showed before.
            if (selectedPaths.contains(path)){
                fileViewHolder.checkBox.setChecked(true);
            }else {
                fileViewHolder.checkBox.setChecked(false);
            }
            fileViewHolder.checkBox.setOnClickListener(
                    new CheckClickListener(this,position,fileViewHolder,path));

            // The position captured at bind time is passed to the listeners along with the file or
            // holder.
            fileViewHolder.itemView.setOnClickListener(new InterceptClickListener(this,file,position));
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }
    }


}
