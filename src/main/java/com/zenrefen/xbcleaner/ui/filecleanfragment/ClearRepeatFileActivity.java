/*
 * Finds large files that share a file name and look like copies, and lists them. A background
 * thread takes FileStore.listLargeFiles and groups the paths by name into pathsByName. It then
 * drops groups whose sizes disagree: a pair must have equal lengths, and larger groups are trimmed
 * by removeSizeOutliers, which can add their name to droppedNames. The surviving groups are sorted
 * by DuplicateGroupComparator and handed to a DuplicateGroupAdapter on the UI thread, with a drag
 * bar attached and the progress bar hidden.
 */
package com.zenrefen.xbcleaner.ui.filecleanfragment;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.RecyclerViewDragBar;

import app.filebrowser.ThemedActivity;
import app.filebrowser.MediaItem;
import app.filebrowser.FileStore;
import app.cleaner.files.DuplicateGroupAdapter;
import app.cleaner.files.DuplicateGroupComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ClearRepeatFileActivity extends ThemedActivity {

    /**
     * First path seen for each file name. A name that occurs once stays here and never reaches
     * pathsByName.
     */
    public HashMap<String, String> firstPathByName = new HashMap<>();
    /**
     * Names seen two or more times, with all their paths in listing order. The lists may be
     * trimmed in place by removeSizeOutliers before display.
     */
    public HashMap<String, List<String>> pathsByName = new HashMap<>();
    /**
     * Names to remove from pathsByName after the filtering loop. It is filled by the pair check
     * and by removeSizeOutliers.
     */
    public List<String> droppedNames;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_repeat_file);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MediaItem> fileItems = FileStore.listLargeFiles();
                for (MediaItem mediaItem : fileItems) {
                    String path = mediaItem.path;
                    String filename = new File(path).getName();
                    // On the second sighting the list is seeded with the first path as well, so
                    // each list holds every path with that name.
                    if (firstPathByName.containsKey(filename)) {
                        if (pathsByName.containsKey(filename)) {
                            pathsByName.get(filename).add(path);
                        } else {
                            ArrayList<String> paths = new ArrayList<>();
                            paths.add(firstPathByName.get(filename));
                            paths.add(path);
                            pathsByName.put(filename, paths);
                        }
                    } else {
                        firstPathByName.put(filename, path);
                    }
                }

                droppedNames = new ArrayList<>();

                for (String key : pathsByName.keySet()) {
                    List<String> paths = pathsByName.get(key);
                    // A pair is kept only when both lengths match. Names are queued rather than
                    // removed, because removing from pathsByName while iterating its keySet would
                    // throw ConcurrentModificationException.
                    if (paths.size() == 2) {
                        File first = new File(paths.get(0));
                        File second = new File(paths.get(1));
                        if (first.length() != second.length()) {
                            droppedNames.add(key);
                        }
                    } else {
                        // Groups of three or more are trimmed in place. removeSizeOutliers adds
                        // the name to droppedNames when the group is to be dropped.
                        filterDepth = 0;
                        removeSizeOutliers(key, paths);
                    }
                }

                for (String key : droppedNames) {
                    pathsByName.remove(key);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerView recyclerView = findViewById(R.id.recycler_view);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(ClearRepeatFileActivity.this);
                        recyclerView.setLayoutManager(layoutManager);
                        DuplicateGroupAdapter adapter = new DuplicateGroupAdapter();
                        recyclerView.setAdapter(adapter);
                        // The adapter is given the map itself, so it sees the lists as trimmed
                        // above.
                        adapter.groups = pathsByName;
                        adapter.keys = new ArrayList<>(pathsByName.keySet());
                        Collections.sort(adapter.keys, new DuplicateGroupComparator(adapter, pathsByName));
                        adapter.notifyDataSetChanged();

                        RecyclerViewDragBar dragBar = findViewById(R.id.layout_drag_bar);
                        dragBar.attachTo(recyclerView, layoutManager, adapter);

                        // The progress bar stays visible until the results are bound.
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // The home case finishes the screen and still falls through to super, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recursion depth of the group being trimmed. It is reset before each group and when it
     * passes 5.
     */
    public int filterDepth = 0;

    //排除大小异常值递归过滤
    public final void removeSizeOutliers(String key, List<String> paths) {
        // Past five levels the counter is reset, and control drops to the end, where the name is
        // added to droppedNames.
        if (filterDepth > 5) {
            filterDepth = 0;
        } else {
            filterDepth++;
            //计算平均值
            long totalSize = 0;
            for (String path : paths) {
                totalSize += new File(path).length();
            }
            // paths holds more than two entries on every call, so the divisor is never zero.
            // Integer division rounds the average down.
            long averageSize = totalSize / paths.size();

            // The group is kept unchanged when every file's length equals the average, e.g.
            // 10, 10, 10 gives 10.
            boolean sameSize = true;
            for (String path : paths) {
                sameSize = sameSize && new File(path).length() == averageSize;
            }
            if (sameSize) {
                return;
            }

            // Files under the average are removed, and i-- revisits the index the next entry slid
            // into. The largest file is never below the average, so at least one path remains.
            // Example: 10, 10, 4 averages 8 and leaves an equal pair that is kept; 10, 12, 14
            // averages 12 and leaves 12 and 14, so the name is dropped.
            for (int i = 0; i < paths.size(); i++) {
                if (new File(paths.get(i)).length() < averageSize) {
                    paths.remove(i);
                    i--;
                }
            }

            // Recursion continues while more than two paths remain. Two equal files left are kept;
            // otherwise control falls through and the name is marked for removal.
            if (paths.size() > 2) {
                removeSizeOutliers(key, paths);
                return;
            }
            if (paths.size() == 2 && new File(paths.get(0)).length() == new File(paths.get(1)).length()) {
                return;
            }
        }
        // Reached on depth overflow, a single survivor, or an unequal pair.
        droppedNames.add(key);
    }
}
