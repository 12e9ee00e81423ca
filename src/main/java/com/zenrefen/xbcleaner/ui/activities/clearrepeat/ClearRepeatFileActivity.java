/*
 * Shows groups of duplicate files and lets the user check copies for deletion. Loading runs on a
 * background LoadTask thread, which reaches the activity's private state through the static
 * accessors and narrows groups with removeNotAverage. The visible delete button and size item mark
 * selection mode: updateDelMenu turns it on and leaveSelectMode turns it off. The select-new menu
 * item checks every copy except the earliest in each group. DeleteClickListener is attached to the
 * delete button.
 */
package com.zenrefen.xbcleaner.ui.activities.clearrepeat;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Keep;

import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.filebrowser.FileItem;
import app.filebrowser.FileStore;
import app.filebrowser.ThemedActivity;
import app.util.AppUtils;

/**
 * Keep stops code shrinking from removing or renaming the class.
 */
@Keep
public class ClearRepeatFileActivity extends ThemedActivity {

    private RepeatFileRecyclerAdapter mRepeatFileRecyclerAdapter;
    private View mProgressBar;
    private MenuItem mMenuItemCheckedSize;
    private View mDelFab;

    /**
     * removeNotAverage adds the keys of groups to drop here. It must be set through
     * setNeedRemoveKeyList before that method runs.
     */
    private List<String> needRemoveKeyList;
    HashMap<String, String> firstPathByName = new HashMap<>();
    //  有重复文件的列表
    HashMap<String, List<String>> repeatFileMap = new HashMap<>();

    public ClearRepeatFileActivity() {
        super(0);
    }

    @Override
    public void onBackPressed() {
        // A visible delete button marks selection mode, so back first leaves that mode and closes
        // the screen only when the mode is off.
        if (mDelFab.getVisibility() == View.VISIBLE) {
            leaveSelectMode();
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

        initDataAndShow();

        mDelFab = findViewById(R.id.fab);
        mDelFab.setOnClickListener(new DeleteClickListener(this));
    }

    private void leaveSelectMode() {
        mDelFab.setVisibility(View.GONE);

        // Hiding the size item requires that the menu already exists.
        mMenuItemCheckedSize.setVisible(false);

        mRepeatFileRecyclerAdapter.checkedPaths.clear();
        mRepeatFileRecyclerAdapter.selectMode = false;
        // A full refresh is needed because every row's check state and mode change at once.
        mRepeatFileRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.repeat_file_menu, menu);
        mMenuItemCheckedSize = menu.findItem(R.id.menu_checked_size);
        // The size item stays hidden until updateDelMenu shows it.
        mMenuItemCheckedSize.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_select_new) {

            // 自动勾选每组重复文件中除修改时间最早以外的文件
            if (mRepeatFileRecyclerAdapter != null) {
                // Existing checks are kept; this step only adds paths to checkedPaths.
                mRepeatFileRecyclerAdapter.selectMode = true;

                ArrayList<String> keys = mRepeatFileRecyclerAdapter.keys;
                for (String key : keys) {
                    List<String> paths = mRepeatFileRecyclerAdapter.groupsByKey.get(key);
                    if (paths == null) {
                        continue;
                    }

                    //遍历找到修改时间最早的那个
                    long minTime = Long.MAX_VALUE;
                    // Finds the earliest time in each group: times 100, 300 and 100 give minTime
                    // 100.
                    for (String path : paths) {
                        File file = new File(path);
                        long lastModified = file.lastModified();
                        if (lastModified < minTime) {
                            minTime = lastModified;
                        }
                    }
                    for (String path : paths) {
                        FileItem fileItem = FileStore.fileIndex.get(path);
                        //跳过最早的那个
                        if (fileItem != null && new File(path).lastModified() > minTime) {
                            mRepeatFileRecyclerAdapter.checkedPaths.add(path);
                        }
                    }
                }

                //更新菜单上的大小
                mRepeatFileRecyclerAdapter.activity.updateDelMenu();
                //刷新列表
                mRepeatFileRecyclerAdapter.notifyDataSetChanged();
            }
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The inherited handler runs even when the item was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the size item and the delete button, then totals the checked sizes. Paths missing from
     * the scan index count as zero. This must run after the menu has been created.
     */
    public void updateDelMenu() {
        mMenuItemCheckedSize.setVisible(true);
        mDelFab.setVisibility(View.VISIBLE);
        Iterator<String> iterator = mRepeatFileRecyclerAdapter.checkedPaths.iterator();
        long size = 0;
        while (iterator.hasNext()) {
            String path = iterator.next();
            FileItem fileItem = FileStore.fileIndex.get(path);
            if (fileItem != null) {
                size += fileItem.length;
            }
        }
        mMenuItemCheckedSize.setTitle(AppUtils.formatSize(size));
    }

    private void initDataAndShow() {
        // mRepeatFileRecyclerAdapter stays null until it is set through
        // setRepeatFileRecyclerAdapter, which is why the select-new handler checks it for null.
        Thread thread = new Thread(new LoadTask(this));
        thread.start();
    }

    // 供后台加载任务访问的方法
    public static View getProgressBar(ClearRepeatFileActivity activity) {
        return activity.mProgressBar;
    }

    public static RepeatFileRecyclerAdapter getRepeatFileRecyclerAdapter(ClearRepeatFileActivity activity) {
        return activity.mRepeatFileRecyclerAdapter;
    }

    public static List getNeedRemoveKeyList(ClearRepeatFileActivity activity) {
        return activity.needRemoveKeyList;
    }

    public static void setRepeatFileRecyclerAdapter(ClearRepeatFileActivity activity, RepeatFileRecyclerAdapter mRepeatFileRecyclerAdapter) {
        activity.mRepeatFileRecyclerAdapter = mRepeatFileRecyclerAdapter;
    }

    public static void setNeedRemoveKeyList(ClearRepeatFileActivity activity, ArrayList needRemoveKeyList) {
        activity.needRemoveKeyList = needRemoveKeyList;
    }

    /**
     * Lets the loader call the private removeNotAverage for each group.
     */
    public static void callRemoveNotAverage(ClearRepeatFileActivity activity, String key, List paths) {
        activity.removeNotAverage(key, paths);
    }

    /**
     * Counts recursion steps across calls. It is reset only when it passes 5, so a count left over
     * from one group carries into the next call.
     */
    int depth=0;
    /**
     * Narrows a group in place to files at or above the average length, recursing until the group
     * is uniform. If every file has the average length, the method returns without change. If two
     * files of one length remain, the group is kept; if two or fewer remain otherwise, the key is
     * added to needRemoveKeyList. Past depth 5 the key is added as well, and depth is reset to 0.
     */
    private void removeNotAverage(String key,List<String> paths){
        if (depth>5){
            depth=0;
            needRemoveKeyList.add(key);
            return ;
        }
        depth++;
        long sum=0;
        for (String path:paths){
            // File.length returns 0 for a missing file, so such a path lowers the average.
            sum+=new File(path).length();
        }
        // Integer division rounds down, and paths must not be empty. Example: lengths 10, 10 and 4
        // give sum 24 and average 8. The 4 is dropped, and the two equal files remain a group.
        long average = sum / paths.size();
        boolean sameSize=true;
        for (String path:paths){
            // Every length must equal the rounded-down average. Lengths 10 and 10 give average 10
            // and return at once; lengths 10 and 11 also give 10, so the method goes on.
            sameSize=sameSize && new File(path).length()==average;
        }
        if (sameSize){
            return;
        }

        // Files below the average are removed from the caller's own list.
        for (int i=0;i<paths.size();i++){
            if (new File(paths.get(i)).length()<average){
                paths.remove(i);
                // Stepping back after a removal checks again the element that shifted into slot i.
                i--;
            }
        }
        if (paths.size()==2 && new File(paths.get(0)).length()==new File(paths.get(1)).length()){
            return;
        }
        if (paths.size()<=2){
            needRemoveKeyList.add(key);
            return;
        }
        // The shrunk list is averaged again. For lengths 10, 20, 20 and 30 the average is 20, so
        // the 10 is dropped. Then 20, 20 and 30 average 23, which leaves only the 30, and the key
        // is marked for removal.
        removeNotAverage(key,paths);
    }

}
