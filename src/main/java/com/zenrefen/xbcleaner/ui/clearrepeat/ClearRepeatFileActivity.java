package com.zenrefen.xbcleaner.ui.clearrepeat;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Keep;

import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import common.AppData;
import common.BaseActivity;
import common.CleanRecord;

import util.ActivityUtils;

@Keep
public class ClearRepeatFileActivity extends BaseActivity {
    HashMap<String, String> map = new HashMap<>();
    HashMap<String, List<String>> repeatFileMap = new HashMap<>();
    int deep = 0;

    private RepeatFileAdapter mRepeatFileRecyclerAdapter;
    private List<String> needRemoveKeyList;
    private MenuItem mMenuItemCheckedSize;
    private View mProgressBar;
    private View mDelFab;

    public ClearRepeatFileActivity() {
        super(0);
    }

    /**
     * Leaves selection mode by clearing the checked set, hiding the delete controls and redrawing
     * the rows.
     */
    private void hideDelThing() {
        mDelFab.setVisibility(View.GONE);
        mMenuItemCheckedSize.setVisible(false);
        mRepeatFileRecyclerAdapter.checkedSet.clear();
        mRepeatFileRecyclerAdapter.isSelecting = false;
        mRepeatFileRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Loading runs on a separate thread, off the UI thread.
     */
    private void initDataAndShow() {
        LoadRepeatFilesTask task = new LoadRepeatFilesTask(1, this);
        new Thread(task).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.menu_select_new) {
            if (mRepeatFileRecyclerAdapter != null) {
                mRepeatFileRecyclerAdapter.isSelecting = true;
                for (String key : mRepeatFileRecyclerAdapter.keys) {
                    List<String> paths = mRepeatFileRecyclerAdapter.dataMap.get(key);
                    if (paths != null) {
                        //保留每组中最早修改的文件，选中其余较新的文件
                        long oldest = Long.MAX_VALUE;
                        // Find the earliest modification time in the group.
                        for (String path : paths) {
                            long lastModified = AppData.recordMap.get(path).file.lastModified();
                            if (lastModified < oldest) {
                                oldest = lastModified;
                            }
                        }
                        // Every file newer than the oldest is checked. Files tied at the oldest
                        // time all stay unchecked. For example, times 100, 200 and 200 check the
                        // two files at 200.
                        for (String path : paths) {
                            CleanRecord record = AppData.recordMap.get(path);
                            if (record != null && record.file.lastModified() > oldest) {
                                mRepeatFileRecyclerAdapter.checkedSet.add(path);
                            }
                        }
                    }
                }
                mRepeatFileRecyclerAdapter.activity.updateDelMenu();
                mRepeatFileRecyclerAdapter.notifyDataSetChanged();
            }
        }

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Changes listValue in place and needs it non-empty. deep is a field shared across calls and
     * is reset only when the cap is reached. The seventh nested pass marks the key for removal.
     */
    private void removeNotAverage(String commonPart, List<String> listValue) {
        if (deep <= 5) {
            deep++;
        } else {
            deep = 0;
            needRemoveKeyList.add(commonPart);
            return;
        }

        // Integer division truncates. For sizes 10, 10, 10 and 4 the sum is 24... rather 34, so
        // the average is 8 and the 4 is dropped. The next pass averages 10, which equals the first
        // file, so the group is kept.
        int sum = 0;
        for (String v : listValue) {
            sum += AppData.getFile(v).length();
        }
        long average = sum / listValue.size();

        long avi = AppData.getFile(listValue.get(0)).length();
        // If the first file already equals the average, the group stops shrinking here.
        if (average == avi) {
            return;
        }

        for (int j = 0; j < listValue.size(); j++) {
            File commonFile = AppData.getFile(listValue.get(j));
            if (commonFile.length() < average) {
                // Step back after removing so the element that shifted into j is checked too.
                listValue.remove(j);
                j--;
            }
        }
        // A group left with two or fewer files is marked for removal.
        if (listValue.size() > 2) {
            removeNotAverage(commonPart, listValue);
        } else {
            needRemoveKeyList.add(commonPart);
        }
    }

    @Override
    public void onBackPressed() {
        // While the delete button is showing, back ends selection mode instead of closing the
        // screen.
        if (mDelFab.getVisibility() == View.VISIBLE) {
            hideDelThing();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_repeat_file);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressBar = findViewById(R.id.progress_bar);

        ActivityUtils.initActivity(this);

        initDataAndShow();

        mDelFab = findViewById(R.id.fab);
        mDelFab.setOnClickListener(new DeleteFabListener(this));
    }

    /**
     * Shows the delete controls with the total size of the checked files. Paths with no record add
     * nothing.
     */
    public void updateDelMenu() {
        mMenuItemCheckedSize.setVisible(true);
        mDelFab.setVisibility(View.VISIBLE);

        long size = 0;
        for (String key : mRepeatFileRecyclerAdapter.checkedSet) {
            CleanRecord record = AppData.recordMap.get(key);
            if (record != null) {
                size += record.size;
            }
        }

        mMenuItemCheckedSize.setTitle(ActivityUtils.formatSize(size));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.repeat_file_menu, menu);

        mMenuItemCheckedSize = menu.findItem(R.id.menu_checked_size);
        // Stays hidden until something is selected.
        mMenuItemCheckedSize.setVisible(false);

        return true;
    }
}
