/*
 * Finds files from the large-file scan that share a name, filters those groups by size, and shows
 * the rest for selection and deletion. A background thread builds firstPathByName and
 * repeatFileMap, and prunes groups through removeNotAverage and needRemoveKeyList. It then hands
 * the map to RepeatFileAdapter on the UI thread. Selection mode is shown by the delete button and
 * the size item: updateDelMenu turns them on, and hideDelThing turns them off and clears the
 * checks. Both need the options menu created first. Deletion runs through CleanListDialog, whose
 * callback drops removed paths, and groups left with fewer than two files, from the same map the
 * adapter reads.
 */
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;

import app.filebrowser.CleanListDialog;
import app.filebrowser.FileItem;
import app.filebrowser.FileStore;
import app.filebrowser.MediaItem;
import app.filebrowser.ThemedActivity;
import app.main.storage.ListRemover;
import app.util.AppUtils;

@Keep
public class ClearRepeatFileActivity extends ThemedActivity {
    HashMap<String, String> firstPathByName = new HashMap<>();
    HashMap<String, List<String>> repeatFileMap = new HashMap<>();
    /**
     * Counts the nested removeNotAverage passes for the group being pruned.
     */
    int filterDepth = 0;

    private RepeatFileAdapter mRepeatFileRecyclerAdapter;
    /**
     * Built on the worker thread. Its keys leave repeatFileMap only after both loops end.
     */
    private List<String> needRemoveKeyList;
    private MenuItem mMenuItemCheckedSize;
    private View mProgressBar;
    private View mDelFab;

    public ClearRepeatFileActivity() {
        super(0);
    }

    /**
     * Ends selection mode. The adapter and the size menu item must both exist by now.
     */
    private void hideDelThing() {
        mDelFab.setVisibility(View.GONE);
        mMenuItemCheckedSize.setVisible(false);
        mRepeatFileRecyclerAdapter.checkedSet.clear();
        mRepeatFileRecyclerAdapter.isSelecting = false;
        mRepeatFileRecyclerAdapter.notifyDataSetChanged();
    }

    private void initDataAndShow() {
        Runnable task = () -> {
            // Files of the scan that share a name: firstPathByName keeps the first path of a name, repeatFileMap
            // every path of a name seen twice or more.
            for (MediaItem item : FileStore.listLargeFiles()) {
                // Only the name is compared, not the content, so same-named files in different
                // folders form a group.
                String name = new File(item.path).getName();
                if (!firstPathByName.containsKey(name)) {
                    firstPathByName.put(name, item.path);
                } else {
                    if (!repeatFileMap.containsKey(name)) {
                        repeatFileMap.put(name, new ArrayList<>());
                        // On the second sighting of a name, the group starts with the first path.
                        // For a/x, b/x and c/x, the group for x holds all three paths in scan
                        // order.
                        repeatFileMap.get(name).add(firstPathByName.get(name));
                    }
                    repeatFileMap.get(name).add(item.path);
                }
            }
            // A pair of different sizes is no duplicate; larger groups drop the files below their
            // average size.
            needRemoveKeyList = new ArrayList<>();
            for (String key : repeatFileMap.keySet()) {
                List<String> paths = repeatFileMap.get(key);
                if (paths.size() == 2) {
                    // For two files, unequal lengths discard the group, while equal lengths keep
                    // it with no averaging.
                    if (new File(paths.get(0)).length() != new File(paths.get(1)).length()) needRemoveKeyList.add(key);
                } else {
                    // Reset so that each group gets its own pass budget.
                    filterDepth = 0;
                    removeNotAverage(key, paths);
                }
            }
            // Keys are removed after the loop, because removing from repeatFileMap while iterating
            // its key set would throw ConcurrentModificationException.
            for (String key : needRemoveKeyList) repeatFileMap.remove(key);
            // Views are touched only on the UI thread, once all pruning is done.
            runOnUiThread(() -> {
                RecyclerView recyclerView = findViewById(R.id.recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                mRepeatFileRecyclerAdapter = new RepeatFileAdapter(this);
                // The adapter gets this same map object, so edits made by the delete callback show
                // in it. The order of keys follows the HashMap's own order.
                mRepeatFileRecyclerAdapter.dataMap = repeatFileMap;
                mRepeatFileRecyclerAdapter.keys = new ArrayList<>(repeatFileMap.keySet());
                recyclerView.setAdapter(mRepeatFileRecyclerAdapter);
                mProgressBar.setVisibility(View.GONE);
            });
        };
        new Thread(task).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.menu_select_new) {
            // Null until the scan finishes, so the menu item does nothing before then.
            if (mRepeatFileRecyclerAdapter != null) {
                mRepeatFileRecyclerAdapter.isSelecting = true;
                for (String key : mRepeatFileRecyclerAdapter.keys) {
                    List<String> paths = mRepeatFileRecyclerAdapter.dataMap.get(key);
                    if (paths != null) {
                        //保留每组中最早修改的文件，选中其余较新的文件
                        long oldest = Long.MAX_VALUE;
                        for (String path : paths) {
                            long lastModified = new File(path).lastModified();
                            if (lastModified < oldest) {
                                oldest = lastModified;
                            }
                        }
                        for (String path : paths) {
                            // Ties with the oldest time stay unchecked, so a group whose files all
                            // share one time gets no checks. Paths missing from fileIndex are
                            // never checked. For times 100, 200 and 200, the two files at 200 are
                            // checked.
                            if (FileStore.fileIndex.containsKey(path) && new File(path).lastModified() > oldest) {
                                mRepeatFileRecyclerAdapter.checkedSet.add(path);
                            }
                        }
                    }
                }
                // Shows the delete button and the total even when nothing ended up checked.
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
     * Changes paths in place and needs it non-empty. filterDepth is a field shared across calls; it
     * is reset before each group and when the cap is reached. The seventh nested pass marks the
     * key for removal.
     */
    private void removeNotAverage(String key, List<String> paths) {
        // Calls with filterDepth 0 to 5 run a pass; reaching 6 ends pruning for this group.
        if (filterDepth <= 5) {
            filterDepth++;
        } else {
            filterDepth = 0;
            needRemoveKeyList.add(key);
            return;
        }

        // Integer division truncates. For sizes 10, 10, 10 and 4 the sum is 34, so
        // the average is 8 and the 4 is dropped. The next pass averages 10, which equals the first
        // file, so the group is kept.
        long sum = 0;
        for (String path : paths) {
            sum += new File(path).length();
        }
        long average = sum / paths.size();

        long firstSize = new File(paths.get(0)).length();
        // If every file has the first file's length (then the average), the group stops shrinking here.
        boolean sameSize = true;
        for (String path : paths) {
            sameSize = sameSize && new File(path).length() == firstSize;
        }
        if (sameSize) {
            return;
        }

        // Only files strictly below the average go. The largest file is never below the average,
        // so the list cannot empty.
        for (int j = 0; j < paths.size(); j++) {
            File file = new File(paths.get(j));
            if (file.length() < average) {
                paths.remove(j);
                // Stepping back keeps the file that slid into slot j from being skipped.
                j--;
            }
        }
        // A group left with two files of one size is kept; with two or fewer otherwise it is
        // marked for removal.
        if (paths.size() == 2 && new File(paths.get(0)).length() == new File(paths.get(1)).length()) {
            return;
        }
        // More than two files left means another pass over the shrunk list.
        if (paths.size() > 2) {
            removeNotAverage(key, paths);
        } else {
            // Sizes 10, 4 and 4 average 6, so both 4s go and the lone 10 marks the group.
            needRemoveKeyList.add(key);
        }
    }

    @Override
    public void onBackPressed() {
        // A visible delete button marks selection mode, so back leaves that mode first and only
        // then the screen.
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


        // The scan starts before the delete button is looked up. The adapter appears later, from
        // the worker thread.
        initDataAndShow();

        mDelFab = findViewById(R.id.fab);
        mDelFab.setOnClickListener(v -> {
            CleanListDialog dialog = new CleanListDialog(this);
            dialog.listener = list -> {
                // The deleted files leave their groups; a group with one file left is no longer a
                // duplicate and goes.
                mRepeatFileRecyclerAdapter.checkedSet.removeAll(list);
                // Loops over a copy because groups are removed from keys inside the loop.
                for (String key : new ArrayList<>(mRepeatFileRecyclerAdapter.keys)) {
                    List<String> paths = mRepeatFileRecyclerAdapter.dataMap.get(key);
                    paths.removeAll(list);
                    // A group needs two files to stay a duplicate.
                    if (paths.size() < 2) {
                        mRepeatFileRecyclerAdapter.keys.remove(key);
                        mRepeatFileRecyclerAdapter.dataMap.remove(key);
                    }
                }
                ListRemover.Holder.INSTANCE.removePaths(list);
                // Clears the remaining checks and redraws once the groups are updated.
                hideDelThing();
            };
            // The dialog gets a list copy of the checked set.
            dialog.showDialog(new ArrayList<>(mRepeatFileRecyclerAdapter.checkedSet));
        });
    }

    /**
     * Shows the selection controls and sums the fileIndex lengths of the checked paths. Paths with
     * no record add zero. No parent-folder check is made here.
     */
    public void updateDelMenu() {
        mMenuItemCheckedSize.setVisible(true);
        mDelFab.setVisibility(View.VISIBLE);

        long size = 0;
        for (String key : mRepeatFileRecyclerAdapter.checkedSet) {
            FileItem record = FileStore.fileIndex.get(key);
            if (record != null) {
                size += record.length;
            }
        }

        mMenuItemCheckedSize.setTitle(AppUtils.formatSize(size));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.repeat_file_menu, menu);

        mMenuItemCheckedSize = menu.findItem(R.id.menu_checked_size);
        // Hidden until updateDelMenu shows it.
        mMenuItemCheckedSize.setVisible(false);

        return true;
    }
}
