/*
 * Lists files of one category, biggest first, lets the user tick them, and deletes the ticked ones
 * after a confirmation dialog. onCreate picks the category from the "type" extra, loads and sorts
 * the list on a worker thread, then hands it to FileAdapter on the UI thread. Selection lives in
 * checkedIndexByPath, mapping each ticked path to its row position; the row checkboxes, the
 * select-all menu box, the size shown in the menu and the delete flow all read or write that map.
 * Deletion removes rows on the UI thread one path at a time, then refreshes the size and passes
 * the paths to ListRemover.
 */
package com.zenrefen.xbcleaner.ui.filecleanfragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.RecyclerViewDragBar;

import app.filebrowser.CleanListDialog;
import app.filebrowser.FileStore;
import app.filebrowser.ThemedActivity;
import app.main.storage.IconLoader;
import app.main.storage.Preferences;
import app.main.storage.ListRemover;
import app.cleaner.files.FileSizeEntry;
import app.cleaner.files.FolderOpenClickListener;
import app.cleaner.files.SelectAllByNameClickListener;
import app.cleaner.files.SelectItemCheckClickListener;
import app.cleaner.files.SortedFileCopyMoveLongClickListener;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CleanAllSortedFileActivity extends ThemedActivity {

    public LinearLayoutManager layoutManager;
    public FileAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * Category code from the "type" extra: 0, 1 and 2 are collected by kind, 20 to 24 are filtered
     * from the "sortby" source paths, and any other code leaves the list empty.
     */
    public int fileType;

    /**
     * Total bytes of the ticked files, recomputed from scratch by updateCheckedSize rather than
     * adjusted per tick.
     */
    public long checkedSize = 0L;
    /**
     * Assigned in onCreateOptionsMenu; updateCheckedSize writes to it, so that method must not run
     * before the menu exists.
     */
    public MenuItem checkedSizeItem;

    /**
     * Ticked path to the row position it had when ticked. The delete flow locates rows from these
     * positions, and select-all rebuilds them from the current list order.
     */
    public Map<String, Integer> checkedIndexByPath = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_all_sorted_file);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(CleanAllSortedFileActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileAdapter();

        RecyclerViewDragBar dragBarView = findViewById(R.id.layout_drag_bar);
        dragBarView.attachTo(recyclerView, layoutManager, adapter);

        int fileType = getIntent().getIntExtra("type", 0);
        this.fileType = fileType;

        // Titles for codes 0 to 2 are set here on the UI thread; codes 20 to 24 get theirs from
        // the worker through setTitleOnUiThread.
        if (fileType == 0) {
            toolbar.setTitle("清理疑似缓存");
        }
        if (fileType == 1) {
            toolbar.setTitle("清理疑似日志文件");
        }
        if (fileType == 2) {
            toolbar.setTitle("清理疑似临时文件");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FileSizeEntry> fileList = new ArrayList<>();
                if (fileType == 0) {
                    //缓存
                    fileList = FileStore.collectFilesByKind(0);
                }
                if (fileType == 1) {
                    //日志文件
                    fileList = FileStore.collectFilesByKind(1);
                }
                if (fileType == 2) {
                    //临时文件
                    fileList = FileStore.collectFilesByKind(2);
                }

                // Source paths for the 20 to 24 filters, passed on unchanged; only those codes use
                // them.
                ArrayList<String> sourcePaths = getIntent().getStringArrayListExtra("sortby");
                if (fileType == 20) {
                    setTitleOnUiThread(toolbar, "音频");
                    fileList = FileStore.filterFiles(20, sourcePaths);
                }
                if (fileType == 21) {
                    setTitleOnUiThread(toolbar, "视频");
                    fileList = FileStore.filterFiles(21, sourcePaths);
                }
                if (fileType == 22) {
                    setTitleOnUiThread(toolbar, "图片");
                    fileList = FileStore.filterFiles(22, sourcePaths);
                }
                if (fileType == 23) {
                    setTitleOnUiThread(toolbar, "文档");
                    fileList = FileStore.filterFiles(23, sourcePaths);
                }
                if (fileType == 24) {
                    setTitleOnUiThread(toolbar, "压缩包");
                    fileList = FileStore.filterFiles(24, sourcePaths);
                }

                // Sorts by size, descending: the comparator reads o2 into size1 and o1 into size2.
                // With sizes 5 and 9, compare(5, 9) sees size1 = 9 > size2 = 5 and returns 1, so
                // the 9-byte file comes first.
                Collections.sort(fileList, new Comparator<FileSizeEntry>() {
                    @Override
                    public int compare(FileSizeEntry o1, FileSizeEntry o2) {
                        long size1 = o2.size;
                        long size2 = o1.size;
                        return size1 > size2 ? 1 : (size1 < size2 ? -1 : 0);
                    }
                });
                // fileList is reassigned above, so the anonymous Runnable needs this
                // single-assignment copy to capture it.
                List<FileSizeEntry> entries = fileList;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is swapped in only on the UI thread, after sorting has finished
                        // on the worker.
                        adapter.files = entries;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
        // The adapter is attached right away with its empty list; rows appear when the worker's
        // post runs.
        recyclerView.setAdapter(adapter);

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CleanListDialog dialog = new CleanListDialog(CleanAllSortedFileActivity.this);
                dialog.listener = new CleanListDialog.CleanListCallback() {
                    @Override
                    public void onConfirm(final List<String> list) {
                        // removedIndices records the original positions removed in this batch
                        // only, so it starts empty at each confirmation.
                        adapter.removedIndices.clear();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (final String path : list) {
                                    // Each removal is posted separately; posts from one thread run
                                    // in order, so the shift count below sees every earlier
                                    // removal of the batch.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (checkedIndexByPath.containsKey(path)) {
                                                int index = checkedIndexByPath.get(path);//待删除数据集位置
                                                                                          //每有一个比index小，index就要减一
                                                adapter.removedIndices.add(index);
                                                checkedIndexByPath.remove(path);
                                                // Example: ticked rows 2 and 5. Removing 2 gives
                                                // needReduce 0. Then removedIndices is [2, 5] and
                                                // only 2 is below 5, so row 5 is now at 4. The index
                                                // itself is already in the list but is not counted,
                                                // because the test is strict.
                                                int needReduce = 0;
                                                for (int i:adapter.removedIndices) {
                                                    if (index > i) needReduce++;
                                                }
                                                index = index - needReduce;
                                                Log.e("TAGxx", "删除的：" + path + "，我要删的：" + adapter.files.get(index).file.getAbsolutePath() + ",needReduce:"+needReduce);
                                                adapter.files.remove(index);
                                                adapter.notifyItemRemoved(index);
                                                // Rebinds the rows from index on, since each row's
                                                // listeners hold the position they were bound at.
                                                adapter.notifyItemRangeChanged(index, adapter.getItemCount());
                                            }
                                        }
                                    });
                                }
                                // Posted after every removal post, so the size is recomputed and
                                // ListRemover called only once the rows and map entries are gone.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateCheckedSize();
                                        ListRemover.Holder.INSTANCE.removePaths(list);
                                    }
                                });
                            }
                        }).start();
                    }
                };
                // The dialog receives a snapshot of the ticked paths, not the live key set.
                dialog.showDialog(new ArrayList<>(checkedIndexByPath.keySet()));
            }
        });

        // The hint appears once launch_count exceeds 2 and keeps appearing until dismissed; OK and
        // cancel both set the flag, so either one ends it.
        if (!Preferences.prefs.getBoolean("once_hint_click_file_source_dialog", false)
            && Preferences.prefs.getLong("launch_count", 0L) > 2) {
            FrameLayout frameLayout = new FrameLayout(CleanAllSortedFileActivity.this);
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = AppUtils.dp2px(CleanAllSortedFileActivity.this, 26.0f);
            layoutParams.topMargin = AppUtils.dp2px(CleanAllSortedFileActivity.this, 10.0f);
            // Overrides the MATCH_PARENT passed above, so the sample row is only as wide as its
            // content; height and margins stay as set.
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            // A sample file-source row illustrates the tip; the FrameLayout supplies layout params
            // without attaching, and the row is added explicitly below.
            View itemView = LayoutInflater.from(CleanAllSortedFileActivity.this).inflate(
                    R.layout.include_file_source, frameLayout, false);
            itemView.setLayoutParams(layoutParams);
            frameLayout.addView(itemView);
            new AlertDialog.Builder(CleanAllSortedFileActivity.this)
                    .setTitle("功能提示")
                    .setMessage("您知道吗，文件来源是可以点击的，它可以快捷勾选上所有来源相同的文件.")
                    .setView(frameLayout)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Preferences.prefs.edit().putBoolean("once_hint_click_file_source_dialog", true).apply();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            Preferences.prefs.edit().putBoolean("once_hint_click_file_source_dialog", true).apply();
                        }
                    })
                    .show();
        }
    }

    /**
     * The list worker sets its toolbar title through this, so the title changes on the UI thread.
     */
    public void setTitleOnUiThread(final Toolbar toolbar, final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toolbar.setTitle(title);
            }
        });
    }

    /**
     * Sums each ticked path's length from FileStore.fileIndex; paths missing from the index add 0,
     * and deleted paths were already dropped from the map.
     */
    public void updateCheckedSize() {
        checkedSize = 0;
        Set<String> paths = checkedIndexByPath.keySet();
        for (String path : paths) {
            if (FileStore.fileIndex.containsKey(path)) {
                checkedSize = checkedSize + FileStore.fileIndex.get(path).length;
            }
        }
        checkedSizeItem.setTitle(AppUtils.formatSize(checkedSize));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.question_cache_menu, menu);
        checkedSizeItem = menu.findItem(R.id.menu_checked_size);
        // The select-all box is the menu item's action view, so its listener is set each time the
        // menu is created.
        CheckBox actionCheck = (CheckBox) menu.findItem(R.id.action_check).getActionView();
        actionCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    checkedIndexByPath.clear();
                    // Ticking all rebuilds the map from current positions, which also resets
                    // positions that shifted after earlier deletions.
                    for (int i = 0; i < adapter.files.size(); i++) {
                        String path = adapter.files.get(i).file.getAbsolutePath();
                        checkedIndexByPath.put(path, i);
                    }
                    updateCheckedSize();
                    adapter.notifyDataSetChanged();
                } else {
                    // Unticking clears every selection, including ticks made row by row.
                    checkedIndexByPath.clear();
                    updateCheckedSize();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
        public final CleanAllSortedFileActivity activity = CleanAllSortedFileActivity.this;

        /**
         * Replaced wholesale by the loader and edited in place by deletion; positions in
         * checkedIndexByPath refer to this list.
         */
        public List<FileSizeEntry> files = new ArrayList<>();
        /**
         * Positions removed so far in the current delete batch, used to shift later positions;
         * cleared at each confirmation.
         */
        public List<Integer> removedIndices = new ArrayList<>();

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cache_file, parent, false);
            return new FileViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final FileViewHolder holder, final int position) {
            FileSizeEntry entry = files.get(position);
            File file = entry.file;
            final String path = file.getAbsolutePath();

            IconLoader.loadIcon(holder.iconView, file);

            holder.nameView.setText(file.getName());
            String sizeText = AppUtils.formatSize(entry.size);
            holder.sizeView.setText("大小:" + sizeText);

            holder.pathView.setText(path);

            // A row with no known source hides the source view, yet the click listener below is
            // still set with that empty source.
            String source = AppUtils.getFileSource(path);
            if (TextUtils.isEmpty(source)) {
                holder.sourceView.setVisibility(View.GONE);
            } else {
                holder.sourceView.setVisibility(View.VISIBLE);
                holder.sourceView.setText(source);
            }

            holder.sourceView.setOnClickListener(
                    new SelectAllByNameClickListener(this,
                            source));

            // Tick state comes from the map, not from the holder, so a recycled holder shows the
            // state of its new row.
            if (checkedIndexByPath.containsKey(path)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // Listeners capture the bind-time position; after a removal they match their rows
            // again only because the changed range is rebound.
            holder.checkBox.setOnClickListener(new SelectItemCheckClickListener(this, position, holder, path));

            holder.itemView.setOnClickListener(new FolderOpenClickListener(this, file, position));
            holder.itemView.setOnLongClickListener(new SortedFileCopyMoveLongClickListener(this, position, path, file));
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        public class FileViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public TextView sizeView;
            public TextView pathView;
            public TextView sourceView;
            public ImageView iconView;
            public CheckBox checkBox;

            public FileViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.text_name);
                sizeView = itemView.findViewById(R.id.text_size);
                pathView = itemView.findViewById(R.id.text_path);
                sourceView = itemView.findViewById(R.id.text_source);
                iconView = itemView.findViewById(R.id.image_icon);
                checkBox = itemView.findViewById(R.id.checkbox);
            }
        }
    }
}
