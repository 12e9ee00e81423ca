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

import shared.cleaner.core.AppState;
import shared.cleaner.core.BaseActivity;
import shared.cleaner.core.ConfirmDeleteDialog;
import shared.cleaner.core.screens.cache.CacheCheckListener;
import shared.cleaner.core.screens.cache.CacheItemClickListener;
import shared.cleaner.core.screens.files.FileItem;
import shared.cleaner.core.util.IconLoader;
import shared.tools.base.helper.FormatUtils;

import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CleanCacheActivity extends BaseActivity {

    /**
     * The TreeSet keeps paths sorted and free of duplicates; a path leaves it only when the dialog
     * reports it deleted.
     */
    public Set<String> selectedPaths = new TreeSet<>();
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_cache);
        Toolbar toolbar = findViewById(R.id.toolbar);
        w(toolbar);
        s().m(true);

        this.recyclerView = findViewById(R.id.recycler_view);
        this.layoutManager = new LinearLayoutManager(LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // The adapter copies AppState.cacheFilePaths into sorted items, so later list changes show
        // only once a new adapter is set.
        CacheFileAdapter fileAdapter = new CacheFileAdapter(AppState.cacheFilePaths);
        this.recyclerView.setAdapter(fileAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()== R.id.action_delete){
            ConfirmDeleteDialog confirmDeleteDialog = new ConfirmDeleteDialog(this);
            confirmDeleteDialog.confirmListener = new ConfirmDeleteDialog.ConfirmListener() {
                @Override
                public void onDeleted(List<String> deletedPathList) {
                    // Each deleted path is dropped from both the selection and the shared list, so
                    // it is neither shown nor offered for deletion again.
                    for(String path:deletedPathList){
                        selectedPaths.remove(path);
                        AppState.cacheFilePaths.remove(path);
                    }
                    // A new adapter rebuilds and re-sorts the rows, instead of patching positions
                    // that the removals have shifted.
                    CacheFileAdapter fileAdapter = new CacheFileAdapter(AppState.cacheFilePaths);
                    recyclerView.setAdapter(fileAdapter);  //刷新
                }
            };
            confirmDeleteDialog.show(selectedPaths);
            return true;
        }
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


    public class CacheFileAdapter extends RecyclerView.e_2 {

        public List<FileItem> items;

        /**
         * Every path is expected to have an entry in AppState.fileInfoMap; its size is what the
         * rows show and sort by.
         */
        public CacheFileAdapter(List<String> cacheFilePathList) {
            super();
            this.items = new ArrayList<>();
            this.items.clear();
            for (String path : cacheFilePathList) {
                File file = new File(path);
                this.items.add(new FileItem(file, AppState.fileInfoMap.get(path).size));
            }

            //给文件排序
            Collections.sort(this.items, new Comparator() {
                @Override
                public int compare(Object o, Object t1) {
                    // Sorts by size, largest first: 5, 200, 40 become 200, 40, 5. Comparing
                    // instead of subtracting keeps large long sizes from overflowing an int. Equal
                    // sizes keep their input order because Collections.sort is stable.
                    long second = ((FileItem) t1).size;
                    long first = ((FileItem) o).size;
                    return second > first ? 1 : (second < first ? -1 : 0);
                }
            });
        }

        @Override
        public RecyclerView.a0 h(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cache_file, parent, false);
            return new CacheFileViewHolder(view);
        }

        @Override
        public void g(RecyclerView.a0 holder, int position) {
            CacheFileViewHolder cacheFileViewHolder = (CacheFileViewHolder) holder;
            FileItem fileItem = items.get(position);
            File file = fileItem.file;
            String path = file.getAbsolutePath();
            IconLoader.load(cacheFileViewHolder.iconView, file);
            cacheFileViewHolder.nameView.setText(file.getName());
            cacheFileViewHolder.sizeView.setText(new StringBuilder().append("大小:").append(FormatUtils.formatSize(fileItem.size)).toString());
            cacheFileViewHolder.pathView.setText(file.getAbsolutePath());

            // The tick comes from selectedPaths on every bind, so a recycled row never keeps the
            // previous row's state.
            if (selectedPaths.contains(path)) {
                cacheFileViewHolder.checkBox.setChecked(true);  //触发OnCheckedChangeListener
            } else {
                cacheFileViewHolder.checkBox.setChecked(false);
            }

            // Listeners are rebound on every bind because a recycled holder gets a new position
            // and path.
            cacheFileViewHolder.checkBox.setOnClickListener(new CacheCheckListener(this, position, cacheFileViewHolder, path));
            cacheFileViewHolder.a_3.setOnClickListener(new CacheItemClickListener(this, file, position));
        }

        @Override
        public int a() {
            return this.items.size();
        }

        public class CacheFileViewHolder extends RecyclerView.a0 {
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
                // Cache rows never show the reason line.
                whyView.setVisibility(View.GONE);
                iconView = itemView.findViewById(R.id.image_icon);
                checkBox = itemView.findViewById(R.id.checkbox);
            }
        }
    }
}
