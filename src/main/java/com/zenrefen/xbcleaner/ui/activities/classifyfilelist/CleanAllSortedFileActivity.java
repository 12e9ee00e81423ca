/*
 * Lists files of one kind for deletion: the int extra "type" picks which files are scanned, on a
 * background thread, and each row carries a checkbox. The activity and its inner FileAdapter share
 * map, which pairs each ticked path with its row position; the header checkbox, a popup menu
 * (select all, invert, range) and row taps all edit it. After each change, updateMenuSize sums the
 * ticked sizes into the menu title. The floating button deletes every ticked path after a confirm
 * dialog. Several paths use mSACheckBox and sizeMenuItem, which exist only once
 * onCreateOptionsMenu has run.
 */
package com.zenrefen.xbcleaner.ui.activities.classifyfilelist;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import java.io.File;

import app.cleaner.files.FileSizeEntry;
import app.filebrowser.FileItem;
import app.filebrowser.FileStore;
import app.filebrowser.ThemedActivity;
import app.main.storage.FileUtils;
import app.main.storage.Preferences;
import app.util.AppUtils;

import com.zenrefen.xbcleaner.RecyclerViewDragBar;
import com.zenrefen.xbcleaner.ui.classifyfilelist.FeatureTipDialog;

@Keep
public class CleanAllSortedFileActivity extends ThemedActivity {
    private RecyclerView mRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private FileAdapter mAdapter;
    /**
     * Null until the scan finishes; afterwards it is the same list object the adapter holds, so
     * rows removed there also shrink it.
     */
    private List<FileSizeEntry> mList;

    /**
     * Read from the intent in onCreate, defaulting to 0; it picks the title and what the adapter
     * scans.
     */
    private int type;

    /**
     * Only updateMenuSize writes this, rebuilding it from zero each time.
     */
    private long checkedLength = 0;
    /**
     * Key is the absolute path of a ticked row, value its adapter position when it was ticked; the
     * keys drive deletion and size, the values drive range selection.
     */
    private Map<String, Integer> map = new LinkedHashMap<>();
    private MenuItem mSelectAllItem;
    private CheckBox mSACheckBox; //顶部全选CheckBox
    /**
     * Set in onCreateOptionsMenu, so updateMenuSize needs the menu to exist first.
     */
    private MenuItem sizeMenuItem;

    private String selectAllFileHint;

    private View mProgressBar;

    private static final int IMAGE_TYPE = 30;
    private static final int VIDEO_TYPE = 31;
    private static final int MUSIC_TYPE = 32;

    //扫描文件的任务
    private Thread thread;

    public CleanAllSortedFileActivity() {
        super(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify_file_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 左上角添加返回箭头

        mProgressBar = findViewById(R.id.progress_bar);

        //显示内容
        mRecyclerView = findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new FileAdapter();

        //设置mRecyclerView拖动排序
        ((RecyclerViewDragBar) findViewById(R.id.layout_drag_bar)).attachTo(mRecyclerView, linearLayoutManager, mAdapter);

        //拿到type值
        Intent intent = getIntent();
        // Without the extra, type is 0.
        type = intent.getIntExtra("type", 0);

        //设置标题
        if(type == 0) {
            toolbar.setTitle(getString(R.string.clean_possible_caches));
        } else if(type == 1) {
            toolbar.setTitle(getString(R.string.clean_possible_logs));
        } else if(type == 2) {
            toolbar.setTitle(getString(R.string.clean_possible_temp_files));
        }

        //后台扫描文件并添加显示
        thread = new Thread(() -> {
            ArrayList<FileSizeEntry> list = mAdapter.scan(type);
            runOnUiThread(() -> {
                mList = list;
                mProgressBar.setVisibility(View.GONE);
                // The subtitle shows how many entries were found, for example "12".
                toolbar.setSubtitle(String.valueOf(list.size()));
                mAdapter.setList(list);
                showSelectHint();
            });
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();

        // The adapter is attached while still empty; rows appear when setList runs.
        mRecyclerView.setAdapter(mAdapter);
        // Posted so it runs on a later main-thread pass; ticking the header box here also makes a
        // list that arrives later via setList come in all ticked.
        mRecyclerView.post(() -> {
            if(type >= 0 && type <= 3) {
                mSACheckBox.setChecked(true);
                mAdapter.selectAll();
            }
        });

        //删除按钮
        findViewById(R.id.fab).setOnClickListener(v -> {
            // The keys are copied so the dialog works on a fixed list even if map changes before
            // the user confirms.
            List<String> paths = new ArrayList<>(map.keySet());
            if(paths.isEmpty()) {
                // Unlike a row tap, pressing with nothing ticked does nothing at all.
                return;
            }
            new AlertDialog.Builder(this)
                    .setMessage("要删除" + paths.size() + "个文件吗")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        for (String path : paths) {
                            mAdapter.removePath(path);
                        }
                        // Clearing map after deleting leaves updateMenuSize with no paths, so the
                        // size shown drops to 0.
                        map.clear();
                        mSACheckBox.setChecked(false);
                        updateMenuSize();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        });

        //初始化显示样式菜单
        initFileShowStyleMenu();
    }

    private void initFileShowStyleMenu() {
        //显示样式
        View styleView = findViewById(R.id.image_file_show_tyle);
        styleView.setOnClickListener(v -> showFileStyleMenu(styleView, v));
    }

    private void showFileStyleMenu(View styleView, View clickedView) {
        PopupMenu popup = new PopupMenu(styleView.getContext(), styleView);
        popup.getMenuInflater().inflate(R.menu.file_show_style_menu, popup.getMenu());
        // The item is looked up each time the popup is built, so its title follows the current
        // state of the header box.
        mSelectAllItem = popup.getMenu().findItem(R.id.select_all);
        if(mSACheckBox.isChecked()) {
            mSelectAllItem.setTitle(R.string.deselect_all);
        } else {
            mSelectAllItem.setTitle(R.string.select_all);
        }

        //点击菜单点时的回调函数
        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if(id == R.id.select_all) {
                onSelectAll();
            } else if(id == R.id.select_all_reverse) {
                onSelectAllReverse();
            } else if(id == R.id.select_range) {
                onSelectRange();
            }

            // Returning true marks the click as handled; ids other than the three above are
            // ignored.
            return true;
        });

        popup.show();
    }

    private void onSelectAll() {
        // If not every item is checked, or the list is not in yet, everything is selected; when
        // all are checked, the same entry clears the selection.
        if(mList == null || map.size() != mList.size()) {
            mAdapter.selectAll();
            mSACheckBox.setChecked(true);
        }else{
            mAdapter.deselectAll();
            mSACheckBox.setChecked(false);
        }
    }

    private void onSelectAllReverse() {
        // Positions rebuilt by the inversion come from the current list indexes.
        mAdapter.selectAllReverse();
    }

    private void onFileSort() {

    }

    private void onSelectRange() {
        if(map.size() < 2) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.range_selection)
                    .setMessage(R.string.least_select_two_items)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }else{
        	// The lowest and highest checked positions bound the range, whatever the check order.
        	// For example, positions checked as 2, 7, 4 give the range 2 to 7.
        	Collection<Integer> values = map.values();
        	Integer[] valuesArray = values.toArray(new Integer[values.size()]);
        	Arrays.sort(valuesArray);
        	int startIndex = Math.min(valuesArray[0], valuesArray[valuesArray.length -1]);
        	int endIndex = Math.max(valuesArray[0], valuesArray[valuesArray.length -1]);
            // selectRange adds every position in between without clearing any, so checking 2 and 7
            // also ticks 3 to 6.
            mAdapter.selectRange(startIndex, endIndex);
        }
    }

    private void showSelectHint() {
        SharedPreferences pref = Preferences.prefs;
        // The hint appears only from the third use onward, and it stops appearing once the
        // confirm button or a cancel stores the flag.
        boolean once = pref.getBoolean("once_hint_click_file_source_dialog", false);
        if(!once) {
            long useCount = Preferences.getUsageCount();
            if(useCount > 2) {
                // The inflated view is wrapped in its own FrameLayout with a 10dp top margin
                // before it goes into the dialog's content area.
                FrameLayout frameLayout = new FrameLayout(this);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.topMargin = AppUtils.dp2px(this, 10f);
                // The width is overridden after construction, so the view wraps its content rather
                // than filling the width.
                layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                // Inflating with attachToRoot false returns the view itself, so the layout params
                // set next apply before it is added.
                View view = LayoutInflater.from(this).inflate(R.layout.include_file_source, frameLayout, false);
                view.setLayoutParams(layoutParams);
                frameLayout.addView(view);

                FeatureTipDialog hintDialog =
                        new FeatureTipDialog(this, 0);
                ((TextView) hintDialog.titleView).setText(getString(R.string.feature_tip));
                ((TextView) hintDialog.messageView).setText(getString(R.string.click_source_info));
                ((FrameLayout) hintDialog.contentLayout).addView(frameLayout);
                hintDialog.confirmView.setOnClickListener(v -> {
                    pref.edit().putBoolean("once_hint_click_file_source_dialog", true).apply();
                    hintDialog.dismiss();
                });
                hintDialog.setOnCancelListener(dialog -> pref.edit().putBoolean("once_hint_click_file_source_dialog", true).apply());
                hintDialog.show();
            }
        }
    }

    public void updateMenuSize() {
        // The total is rebuilt from zero on each call. Paths with no entry in FileStore.fileIndex add
        // nothing.
        checkedLength = 0;
        for(String path : map.keySet()) {
            FileItem fileItem = FileStore.fileIndex.get(path);
            if(fileItem != null) {
                checkedLength += fileItem.length;
            }
        }

        // For example ticked files of 3 MB and 2 MB give a title showing about 5 MB, as formatted
        // by AppUtils.formatSize.
        sizeMenuItem.setTitle(AppUtils.formatSize(checkedLength));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //加载菜单条
        getMenuInflater().inflate(R.menu.question_cache_menu, menu);
        sizeMenuItem = menu.findItem(R.id.menu_checked_size);

        // 获取菜单项对应的视图
        MenuItem actionCheckItem = menu.findItem(R.id.action_check);
        // This box is the action view of the action_check item, the same box the popup menu and
        // the delete button read and set.
        mSACheckBox = (CheckBox) actionCheckItem.getActionView();

        // 添加 OnCheckedChangeListener 监听器
        mSACheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The pressed test keeps setChecked calls from code (select all, delete, the posted
            // start-up step) from re-running select or deselect.
            if(buttonView.isPressed()) {
                if(isChecked) {
                    mAdapter.selectAll();
                } else {
                    mAdapter.deselectAll();
                }
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home) {
            this.finish();
            // Returning true here means the superclass is not consulted for the home item.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The rows: suspected caches (0), logs (1), temp files (2), or a file type (20 to 24) in the "sortby"
     * folders, from big to small. A ticked row's path is in map with its position.
     */
    private class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Replaced by setList; it starts empty so getItemCount is 0 before the scan ends.
         */
        private List<FileSizeEntry> list = new ArrayList<>();

        /**
         * Types of 20 and up filter by the "sortby" string list from the intent; lower types
         * collect by kind. The result is copied and sorted largest first, so sizes 5, 20, 10 come
         * out as 20, 10, 5.
         */
        ArrayList<FileSizeEntry> scan(int type) {
            ArrayList<FileSizeEntry> files = new ArrayList<>(type >= 20
                    ? FileStore.filterFiles(type, getIntent().getStringArrayListExtra("sortby"))
                    : FileStore.collectFilesByKind(type));
            files.sort((a, b) -> Long.compare(b.size, a.size));
            return files;
        }

        void setList(List<FileSizeEntry> list) {
            this.list = list;
            // A list that arrives while the header box is checked comes in all ticked.
            if (mSACheckBox != null && mSACheckBox.isChecked()) {
                selectAll();
            } else {
                notifyDataSetChanged();
            }
        }

        /**
         * On an empty list this becomes selectRange(0, -1), whose loop does not run, so map stays
         * empty and the size shows 0.
         */
        void selectAll() {
            map.clear();
            selectRange(0, list.size() - 1);
        }

        void deselectAll() {
            map.clear();
            changed();
        }

        void selectAllReverse() {
            for (int i = 0; i < list.size(); i++) {
                String path = list.get(i).file.getAbsolutePath();
                // remove returns null only when the path was not ticked, so one lookup both clears
                // ticked rows and ticks the others.
                if (map.remove(path) == null) {
                    map.put(path, i);
                }
            }
            changed();
        }

        /**
         * Both bounds are inclusive and must be valid indexes of list; putIfAbsent keeps the
         * position already stored for a path that is ticked.
         */
        void selectRange(int start, int end) {
            for (int i = start; i <= end; i++) {
                map.putIfAbsent(list.get(i).file.getAbsolutePath(), i);
            }
            changed();
        }

        /** Deletes the file or folder and its row. */
        void removePath(String path) {
            FileUtils.deleteRecursively(new File(path));
            // Every row with this path is dropped; map is left alone, so callers clear it
            // themselves.
            list.removeIf(entry -> entry.file.getAbsolutePath().equals(path));
            notifyDataSetChanged();
        }

        /**
         * Redrawing rows and recomputing the size together keeps the checkboxes and the menu total
         * in step with map.
         */
        private void changed() {
            notifyDataSetChanged();
            updateMenuSize();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated row.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cache_file, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FileSizeEntry entry = list.get(position);
            String path = entry.file.getAbsolutePath();
            ((TextView) holder.itemView.findViewById(R.id.text_name)).setText(entry.file.getName());
            ((TextView) holder.itemView.findViewById(R.id.text_size)).setText("大小:" + AppUtils.formatSize(entry.size));
            ((TextView) holder.itemView.findViewById(R.id.text_path)).setText(path);
            CheckBox checkBox = holder.itemView.findViewById(R.id.checkbox);
            // A click listener is used rather than a checked-change listener, so this setChecked
            // on a recycled row does not alter map.
            checkBox.setChecked(map.containsKey(path));
            checkBox.setOnClickListener(v -> {
                if (checkBox.isChecked()) {
                    // The stored value is the position at bind time, which range selection later
                    // reads.
                    map.put(path, position);
                } else {
                    map.remove(path);
                }
                updateMenuSize();
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
