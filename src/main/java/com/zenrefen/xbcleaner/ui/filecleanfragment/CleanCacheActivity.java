/*
 * Lists the paths returned by FileStore.collectFilesByKind(0) as suspected caches, largest first,
 * and lets the user tick rows and clean them. cacheFilePaths holds the shown paths and
 * selectedPaths the ticked ones. CacheFileAdapter snapshots cacheFilePaths with sizes taken from
 * FileStore.fileIndex, and its checkbox clicks edit selectedPaths. The delete menu action passes
 * selectedPaths to CleanListDialog. When the dialog reports paths through onConfirm, those paths
 * leave both collections and a new adapter is set. Tapping a row opens a folder in
 * PreviewFolderActivity or a file through ShortcutProcessActivity.openFile.
 */
package com.zenrefen.xbcleaner.ui.filecleanfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import android.content.Intent;
import app.cleaner.files.FileSizeEntry;
import app.filebrowser.CleanListDialog;
import app.filebrowser.FileStore;
import app.filebrowser.ThemedActivity;
import app.main.storage.IconLoader;
import app.util.AppUtils;
import com.zenrefen.xbcleaner.ShortcutProcessActivity;

import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CleanCacheActivity extends ThemedActivity {

    /**
     * Absolute paths the user ticked. As a TreeSet it holds each path once, so ticking again adds
     * nothing. It is the set handed to CleanListDialog.
     */
    public Set<String> selectedPaths = new TreeSet<>();
    /** The suspected caches of the scan. */
    public List<String> cacheFilePaths = new ArrayList<>();
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_cache);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Filled once here; afterwards the list only shrinks, in the onConfirm callback below.
        for (FileSizeEntry entry : FileStore.collectFilesByKind(0)) {
            cacheFilePaths.add(entry.file.getAbsolutePath());
        }

        this.recyclerView = findViewById(R.id.recycler_view);
        this.layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // The adapter copies cacheFilePaths into sorted items, so later list changes show
        // only once a new adapter is set.
        CacheFileAdapter fileAdapter = new CacheFileAdapter(cacheFilePaths);
        this.recyclerView.setAdapter(fileAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Nothing changes here until the dialog calls onConfirm with the paths it reports.
        if (item.getItemId()== R.id.action_delete){
            CleanListDialog confirmDeleteDialog = new CleanListDialog(this);
            confirmDeleteDialog.listener = new CleanListDialog.CleanListCallback() {
                @Override
                public void onConfirm(List<String> deletedPathList) {
                    // Each reported path leaves both the selection and the shown list. The rebuilt
                    // adapter then re-reads the remaining paths and their sizes from
                    // FileStore.fileIndex.
                    for(String path:deletedPathList){
                        selectedPaths.remove(path);
                        cacheFilePaths.remove(path);
                    }
                    CacheFileAdapter fileAdapter = new CacheFileAdapter(cacheFilePaths);
                    recyclerView.setAdapter(fileAdapter);  //刷新
                }
            };
            confirmDeleteDialog.showDialog(selectedPaths);
            return true;
        }
        // The up arrow simply closes the screen; the selection is not kept anywhere else.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cache_file_menu, menu);
        return true;
    }


    /**
     * Each row is a FileSizeEntry. Checkbox state lives in the activity's selectedPaths, not in
     * the adapter, so it survives row recycling and adapter rebuilds.
     */
    public class CacheFileAdapter extends RecyclerView.Adapter {

        public List<FileSizeEntry> items;

        /**
         * Every path is expected to have an entry in FileStore.fileIndex; its size is what the
         * rows show and sort by.
         */
        public CacheFileAdapter(List<String> cacheFilePathList) {
            super();
            this.items = new ArrayList<>();
            this.items.clear();
            for (String path : cacheFilePathList) {
                File file = new File(path);
                this.items.add(new FileSizeEntry(file, FileStore.fileIndex.get(path).length));
            }

            //给文件排序
            Collections.sort(this.items, new Comparator<FileSizeEntry>() {
                @Override
                public int compare(FileSizeEntry o1, FileSizeEntry o2) {
                    long second = o2.size;
                    long first = o1.size;
                    return second > first ? 1 : (second < first ? -1 : 0);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cache_file, parent, false);
            return new CacheFileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CacheFileViewHolder cacheFileViewHolder = (CacheFileViewHolder) holder;
            FileSizeEntry fileItem = items.get(position);
            File file = fileItem.file;
            String path = file.getAbsolutePath();
            IconLoader.loadIcon(cacheFileViewHolder.iconView, file);
            cacheFileViewHolder.nameView.setText(file.getName());
            cacheFileViewHolder.sizeView.setText(new StringBuilder().append("大小:").append(AppUtils.formatSize(fileItem.size)).toString());
            cacheFileViewHolder.pathView.setText(file.getAbsolutePath());

            // The check is set from selectedPaths on every bind because holders are reused, and a
            // recycled row must not keep the previous file's tick.
            if (selectedPaths.contains(path)) {
                cacheFileViewHolder.checkBox.setChecked(true);  //触发OnCheckedChangeListener
            } else {
                cacheFileViewHolder.checkBox.setChecked(false);
            }

            // A click listener rather than a checked-change listener, so the setChecked calls
            // above never alter selectedPaths; only a user tap does. By the time the listener
            // runs, isChecked already holds the new state.
            cacheFileViewHolder.checkBox.setOnClickListener(v -> {
                if (cacheFileViewHolder.checkBox.isChecked()) selectedPaths.add(path);
                else selectedPaths.remove(path);
            });
            cacheFileViewHolder.itemView.setOnClickListener(v -> {
                // A folder opens in the folder preview, a file in the app that views it.
                if (file.isDirectory()) {
                    startActivity(new Intent(CleanCacheActivity.this, PreviewFolderActivity.class).putExtra("folderPath", path));
                } else {
                    ShortcutProcessActivity.openFile(file, CleanCacheActivity.this);
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public class CacheFileViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView sizeView;
            public TextView pathView;
            public TextView whyView;
            public ImageView iconView;
            public CheckBox checkBox;

            public CacheFileViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.text_name);
                sizeView = itemView.findViewById(R.id.text_size);
                pathView = itemView.findViewById(R.id.text_path);
                whyView = itemView.findViewById(R.id.text_why);
                // Rows on this screen show no reason text, so that line is always hidden.
                whyView.setVisibility(View.GONE);
                iconView = itemView.findViewById(R.id.image_icon);
                checkBox = itemView.findViewById(R.id.checkbox);
            }
        }
    }
}
