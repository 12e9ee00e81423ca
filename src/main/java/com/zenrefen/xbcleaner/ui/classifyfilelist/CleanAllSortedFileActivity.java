/*
 * Lists the files of one kind, chosen by the intent's "type" extra, and lets the user check rows
 * and clean them. The kinds are suspected caches, logs or temp files, or one file kind under the
 * folders given in the "sortby" extra. The list loads on a high-priority background thread, sorted
 * largest first, and is handed to SortedFileAdapter on the main thread. Checked rows live in map,
 * which goes from path to row position. The toolbar checkbox, the popup menu's select all, invert
 * and range actions, and the clean dialog all rewrite this map, then call updateMenuSize and
 * refresh the adapter. Once the list is in, types 0 to 3 start fully checked and a one-time hint
 * may appear. The static methods at the end expose private state and actions to code that holds an
 * activity reference.
 */
package com.zenrefen.xbcleaner.ui.classifyfilelist;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrefen.xbcleaner.RecyclerViewDragBar;
import androidx.annotation.Keep;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import app.cleaner.files.FileSizeEntry;
import app.filebrowser.CleanListDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filebrowser.FileItem;

import app.filebrowser.FileStore;

import app.filebrowser.ThemedActivity;

import com.zenrefen.xbcleaner.R;

import app.main.storage.ListRemover;

import app.main.storage.Preferences;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Keep
public class CleanAllSortedFileActivity extends ThemedActivity {

    private static final int IMAGE_TYPE = 30;
    private static final int VIDEO_TYPE = 31;
    private static final int MUSIC_TYPE = 32;

    private SortedFileAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Set only when loading finishes; it stays null until then, and onSelectAll checks for that.
     */
    private List<FileSizeEntry> mList;
    private View mProgressBar;

    private Thread thread;

    /**
     * Read from the intent, with 0 as the default. Values 0 to 2 pick the title, 20 and above use
     * the "sortby" folder filter, and 0 to 3 start with everything checked.
     */
    private int type;

    private CheckBox mSelectAllCheckBox;

    private long checkedLength = 0;

    /**
     * Maps path to adapter position. Its size is the checked count, and the LinkedHashMap keeps
     * the order in which rows were checked.
     */
    private Map<String, Integer> map = new LinkedHashMap<>();

    private MenuItem sizeMenuItem;

    private MenuItem mSelectAllItem;

    private LinearLayoutManager linearLayoutManager;

    private String selectAllFileHint;

    public CleanAllSortedFileActivity() {
        super(0);
    }

    /**
     * The select-all title reflects the checkbox state when the popup opens. Setting the click
     * listener after show() still works, because clicks only arrive later.
     */
    private void showFileShowStyleMenu(View styleView, View anchorView) {
        Context context = styleView.getContext();
        PopupMenu popupMenu = new PopupMenu(context, styleView);

        popupMenu.getMenuInflater().inflate(R.menu.file_show_style_menu, popupMenu.getMenu());

        mSelectAllItem = popupMenu.getMenu().findItem(R.id.select_all);
        mSelectAllItem.setTitle(mSelectAllCheckBox.isChecked() ? R.string.deselect_all : R.string.select_all);

        // Show the popup unless it is already showing; an anchor view is required
        popupMenu.show();

        popupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.select_all) {
                onSelectAll();
            } else if (id == R.id.select_all_reverse) {
                onSelectAllReverse();
            } else if (id == R.id.select_range) {
                onSelectRange();
            }
            return true;
        });
    }

    private void onSelectAll() {
        CheckBox selectAllCheckBox = mSelectAllCheckBox;
        // A checked count equal to the list size is taken as "all checked" and toggles everything
        // off. With 5 items, 3 checked selects all and 5 checked clears. Before the list is in,
        // everything is selected.
        if (this.mList == null || this.map.size() != this.mList.size()) {
            mAdapter.selectAll();
            selectAllCheckBox.setChecked(true);
        } else {
            SortedFileAdapter adapter = this.mAdapter;
            CleanAllSortedFileActivity activity = adapter.activity;
            Map<String, Integer> checkedItemMap = getCheckedMap(activity);
            if (checkedItemMap.size() != 0) {
                getCheckedMap(activity).clear();

                activity.updateMenuSize();

                adapter.notifyDataSetChanged();
            }

            // setChecked from code is ignored by the checkbox listener, since the box is not
            // pressed, so no second bulk action runs.
            selectAllCheckBox.setChecked(false);
        }
    }

    private void onSelectAllReverse() {
        SortedFileAdapter adapter = this.mAdapter;

        CleanAllSortedFileActivity activity = adapter.activity;

        Map<String, Integer> previouslyChecked;
        Map<String, Integer> checkedMap = getCheckedMap(activity);
        // The copy is taken before the in-place clear, because it is the only record of what was
        // checked. With four rows and rows 0 and 2 checked, the result is rows 1 and 3.
        previouslyChecked = new LinkedHashMap<>(checkedMap);

        getCheckedMap(activity).clear();

        for (int i = 0; i < adapter.items.size(); i++) {
            String path = adapter.items.get(i).file.getAbsolutePath();
            if (!previouslyChecked.containsKey(path)) {
                getCheckedMap(activity).put(path, i);
            }
        }

        activity.updateMenuSize();

        adapter.notifyDataSetChanged();

        // The box is unchecked only when inverting leaves nothing checked; otherwise its state is
        // left as it was.
        if (getCheckedMap(activity).size() == 0) {
            getSelectAllCheckBox(activity).setChecked(false);
        }
    }

    // Selects every item between the first and the last checked item
    private void onSelectRange() {
        if (this.map.size() >= 2) {
            // The values follow check order, so they are sorted and the range spans the lowest and
            // highest positions. Checking 7, then 2, then 4 gives 2..7.
            Integer[] values = map.values().toArray(new Integer[map.size()]);
            Arrays.sort(values);
            int minPos = Math.min(values[0], values[values.length - 1]);
            int maxPos = Math.max(values[0], values[values.length - 1]);

            SortedFileAdapter adapter = this.mAdapter;
            CleanAllSortedFileActivity activity = adapter.activity;
            getCheckedMap(activity).clear();

            // Every row from minPos to maxPos is checked. Since the clear removed only checks that
            // lay inside this span, nothing outside it changes, and notifying just this range is
            // enough.
            for (int i = minPos; i <= maxPos; i++) {
                String path = adapter.items.get(i).file.getAbsolutePath();
                getCheckedMap(activity).put(path, i);
            }

            activity.updateMenuSize();

            adapter.notifyItemRangeChanged(minPos, maxPos - minPos + 1);
        } else {
            // With fewer than two checked rows there is no range to fill, so a dialog explains
            // this instead.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.range_selection)
                    .setMessage(R.string.least_select_two_items)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    private void showSelectHint() {
        // The hint appears only while its flag is unset and the usage count is above 2.
        if (!Preferences.prefs.getBoolean("once_hint_click_file_source_dialog", false) && Preferences.getUsageCount() > 2) {
            ViewGroup viewContainer = new FrameLayout(this);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.topMargin = AppUtils.dp2px(this, 10f);
            // The width is switched from MATCH_PARENT to WRAP_CONTENT, which shrinks the included
            // view to its content.
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;

            // Passing false means the view is not attached here; the explicit layout params are
            // applied before addView.
            View dialogView = LayoutInflater.from(this).inflate(
                    R.layout.include_file_source,
                    viewContainer,
                    false
            );
            dialogView.setLayoutParams(layoutParams);

            viewContainer.addView(dialogView);

            FeatureTipDialog dialog = new FeatureTipDialog(this, 0);

            String hint = getString(R.string.feature_tip);
            ((TextView) dialog.titleView).setText(hint);

            hint = getString(R.string.click_source_info);
            ((TextView) dialog.messageView).setText(hint);

            ((FrameLayout) dialog.contentLayout).addView(viewContainer);
            // Dismissing a dialog does not fire its cancel listener, so the confirm button saves
            // the flag itself. Both paths mark the hint as shown.
            dialog.confirmView.setOnClickListener(v -> {
                Preferences.prefs.edit().putBoolean("once_hint_click_file_source_dialog", true).apply();
                dialog.dismiss();
            });
            dialog.setOnCancelListener(d -> Preferences.prefs.edit().putBoolean("once_hint_click_file_source_dialog", true).apply());
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify_file_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressBar = findViewById(R.id.progress_bar);

        mRecyclerView = findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new SortedFileAdapter(this);
        RecyclerViewDragBar dragBar = findViewById(R.id.layout_drag_bar);
        dragBar.attachTo(mRecyclerView, linearLayoutManager, mAdapter);

        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            toolbar.setTitle(getString(R.string.clean_possible_caches));
        } else if (type == 1) {
            toolbar.setTitle(getString(R.string.clean_possible_logs));
        } else if (type == 2) {
            toolbar.setTitle(getString(R.string.clean_possible_temp_files));
        }

        // Reading the intent inside the thread is fine here, because the activity's intent does
        // not change while the list loads.
        thread = new Thread(() -> {
            // 0 to 2: suspected caches, logs, temp files; 20 to 24: one kind of file under the "sortby" folders.
            List<FileSizeEntry> list = type >= 20
                    ? FileStore.filterFiles(type, getIntent().getStringArrayListExtra("sortby"))
                    : FileStore.collectFilesByKind(type);
            // Sorted descending by size on the worker thread, before the list reaches the adapter.
            list.sort((a, b) -> Long.compare(b.size, a.size));
            runOnUiThread(() -> {
                mList = list;
                mProgressBar.setVisibility(View.GONE);
                toolbar.setSubtitle(String.valueOf(list.size()));
                mAdapter.items = list;
                mAdapter.notifyDataSetChanged();
                // Types 0 to 3 start with every loaded row checked.
                // Queued on the main thread and runs after the current work, once the view is attached.
                mRecyclerView.post(this::startSelectAll);
                showSelectHint();
            });
        });
        thread.setPriority(Thread.MAX_PRIORITY);

        thread.start();

        // The adapter is attached after the thread starts; it stays empty until the UI-thread
        // callback assigns its items.
        mRecyclerView.setAdapter(mAdapter);

        findViewById(R.id.fab).setOnClickListener(v -> {
            CleanListDialog dialog = new CleanListDialog(this);
            dialog.listener = list -> {
                // The deleted rows go; the rows still checked keep their check at their new place.
                mAdapter.items.removeIf(item -> list.contains(item.file.getAbsolutePath()));
                map.keySet().removeAll(list);
                for (int i = 0; i < mAdapter.items.size(); i++) {
                    String path = mAdapter.items.get(i).file.getAbsolutePath();
                    if (map.containsKey(path)) map.put(path, i);
                }
                mAdapter.notifyDataSetChanged();
                updateMenuSize();
                ListRemover.Holder.INSTANCE.removePaths(list);
            };
            // The dialog gets a copy of the checked paths, so clearing or editing map afterwards
            // does not alter it.
            dialog.showDialog(new ArrayList<>(map.keySet()));
        });

        initFileShowStyleMenu();
    }

    private void initFileShowStyleMenu() {
        View styleView = findViewById(R.id.image_file_show_tyle);
        styleView.setOnClickListener(v -> showFileShowStyleMenu(styleView, v));
    }

    private void startSelectAll() {
        // Types outside 0 to 3, such as the folder-filtered kinds from 20 up, start with nothing
        // checked.
        if (this.type < 0 || this.type > 3) return;
        // Because this is a call from code, the checkbox listener returns early, and the actual
        // selection comes from selectAll on the next line.
        mSelectAllCheckBox.setChecked(true);
        mAdapter.selectAll();
    }

    private void onFileSort() {

    }

    /**
     * Sums the record lengths of the checked paths, with paths missing from FileStore.fileIndex
     * counting as 0. For example, 1024 and 2048 give 3072, then formatted. sizeMenuItem must
     * exist, so this must not run before onCreateOptionsMenu.
     */
    public void updateMenuSize() {
        // The total is rebuilt from zero on each call, so it matches map after any kind of edit.
        checkedLength = 0;
        for (String path : map.keySet()) {
            FileItem record = FileStore.fileIndex.get(path);
            if (record != null) {
                checkedLength += record.length;
            }
        }
        sizeMenuItem.setTitle(AppUtils.formatSize(checkedLength));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.question_cache_menu, menu);
        sizeMenuItem = menu.findItem(R.id.menu_checked_size);
        mSelectAllCheckBox = (CheckBox) menu.findItem(R.id.action_check).getActionView();
        // Checking calls the adapter's selectAll. Unchecking clears map, resets the size title and
        // redraws every row.
        mSelectAllCheckBox.setOnCheckedChangeListener((button, isChecked) -> {
            // Only a tap on the box (un)checks every row; setChecked from the code does not.
            if (!button.isPressed()) return;
            if (isChecked) {
                mAdapter.selectAll();
            } else {
                map.clear();
                updateMenuSize();
                mAdapter.notifyDataSetChanged();
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            finish();
            // Returning true marks the up button as handled, so it does not reach the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public static void onFileShowStyleClick(CleanAllSortedFileActivity activity, View view, View toolbarView) {
        activity.showFileShowStyleMenu(view, toolbarView);
    }

    public static void onStartSelectAll(CleanAllSortedFileActivity activity) {
        activity.startSelectAll();
    }

    public static LinearLayoutManager getLinearLayoutManager(CleanAllSortedFileActivity activity) {
        return activity.linearLayoutManager;
    }

    public static SortedFileAdapter getAdapter(CleanAllSortedFileActivity activity) {
        return activity.mAdapter;
    }

    public static List getList(CleanAllSortedFileActivity activity) {
        return activity.mList;
    }

    public static View getProgressBar(CleanAllSortedFileActivity activity) {
        return activity.mProgressBar;
    }

    public static CheckBox getSelectAllCheckBox(CleanAllSortedFileActivity activity) {
        return activity.mSelectAllCheckBox;
    }

    /**
     * This returns the live map rather than a copy, so callers that clear it or add to it change
     * the checked state directly, as the select actions do.
     */
    public static Map getCheckedMap(CleanAllSortedFileActivity activity) {
        return activity.map;
    }

    public static String getSelectAllFileHint(CleanAllSortedFileActivity activity) {
        return activity.selectAllFileHint;
    }

    public static int getType(CleanAllSortedFileActivity activity) {
        return activity.type;
    }

    public static void setList(CleanAllSortedFileActivity activity, ArrayList mList) {
        activity.mList = mList;
    }

    public static void setSelectAllFileHint(CleanAllSortedFileActivity activity, String selectAllFileHint) {
        activity.selectAllFileHint = selectAllFileHint;
    }

    /**
     * Like the other static pass-throughs, this only forwards to the private method of the same
     * action.
     */
    public static void selectAll(CleanAllSortedFileActivity activity) {
        activity.onSelectAll();
    }

    public static void selectAllReverse(CleanAllSortedFileActivity activity) {
        activity.onSelectAllReverse();
    }

    public static void selectRange(CleanAllSortedFileActivity activity) {
        activity.onSelectRange();
    }

    public static void showSelectHint(CleanAllSortedFileActivity activity) {
        activity.showSelectHint();
    }
}
