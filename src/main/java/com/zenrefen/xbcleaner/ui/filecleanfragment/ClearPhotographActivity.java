/*
 * Finds burst shots in the Camera folder under FileStore.storagePath and lets the user clean
 * chosen ones. A background thread lists the image files, sorts them by modification time, groups
 * them with groupBursts into photoGroups and hands the sorted group keys to PhotoGroupAdapter on
 * the UI thread. Each row shows one group's photos with check boxes whose state comes from
 * checkedPhotoTimes. The floating button opens CleanListDialog with the checked paths. On confirm,
 * those paths leave their groups, empty groups are dropped, and the size in the menu item set by
 * onCreateOptionsMenu is recomputed.
 */
package com.zenrefen.xbcleaner.ui.filecleanfragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.zenrefen.xbcleaner.R;

import com.bumptech.glide.Glide;
import app.util.AppUtils;
import app.filebrowser.ThemedActivity;
import app.filebrowser.CleanListDialog;
import app.filebrowser.FileStore;
import app.cleaner.files.PhotoCheckListener;
import app.cleaner.files.PhotoOpenListener;
import app.main.storage.ListRemover;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClearPhotographActivity extends ThemedActivity {

    /** This screen's own format, created on first use. */
    public static SimpleDateFormat dateFormat;

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public PhotoGroupAdapter adapter;
    /**
     * Burst groups keyed by the timestamp of each group's last photo, as filled in by groupBursts.
     * The lists shrink in place when photos are cleaned, and a group is removed once it is empty.
     */
    public HashMap<Long, List<File>> photoGroups = new HashMap<>();
    /**
     * Maps the absolute path of each checked photo to the key of its group in photoGroups, so a
     * confirmed path can be found in its group without searching every group. Its key set is the
     * list the dialog is shown.
     */
    public HashMap<String, Long> checkedPhotoTimes = new HashMap<>();
    /**
     * Running byte total of the checked photos. On delete it is recomputed from the photos still
     * checked.
     */
    public long checkedSize = 0;
    /**
     * Set in onCreateOptionsMenu. onConfirm writes the recomputed size into its title, so the menu
     * must exist before a clean is confirmed.
     */
    public MenuItem checkedSizeItem;

    /**
     * Groups photos sorted by time into bursts of two or more, each keyed by the time of its last
     * shot. The later version's burst screen groups its pictures here too.
     */
    public static void groupBursts(File[] photos, Map<Long, List<File>> photoGroups) {
        // preTime starts at 0, so the first photo's timestamp is far more than
        // 3000 ms away and it starts the first run.
        long preTime = 0;
        // Precondition: photos are sorted by ascending lastModified. A photo joins the current run
        // when it is under 3000 ms after the previous photo, so a whole run can span more than 3
        // s. Example: 100000, 101500, 103000, 110000 gives one group keyed 103000, and the lone
        // 110000 is discarded.
        List<File> photoGroup = new ArrayList<>();

        for (File photo : photos) {
            if (photo.lastModified() - preTime < 3000) {
                photoGroup.add(photo);
                preTime = photo.lastModified();
            } else {
                // 连拍至少2张照片
                if (photoGroup.size() > 1) {
                    // preTime still holds the time of the finished run's last photo here, so that
                    // time becomes the key. It moves to the new photo only on the next line, and
                    // single-photo runs are never stored.
                    photoGroups.put(preTime, photoGroup);
                }
                preTime = photo.lastModified();
                photoGroup = new ArrayList<>();
                photoGroup.add(photo);
            }
        }

        // The last run never meets a larger gap inside the loop, so it is saved here under the
        // same two-photo minimum.
        if (photoGroup.size() > 1) {
            photoGroups.put(preTime, photoGroup);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_photograph);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PhotoGroupAdapter();
        recyclerView.setAdapter(adapter);

        // Listing, sorting and grouping run off the UI thread. The adapter is only handed the
        // result through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the Camera folder under DCIM is scanned; listFiles does not descend into
                // subfolders.
                String path = FileStore.storagePath + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
                File file = new File(path);
                // An absent, unreadable or empty folder ends the scan without showing the hint
                // text.
                if (file.isDirectory() && file.list() != null && file.list().length != 0) {
                    File[] photos = file.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            return AppUtils.isImage(file.getAbsolutePath());
                        }
                    });

                    if (photos != null) {
                        // 排序文件
                        Arrays.sort(photos, new Comparator<File>() {
                            @Override
                            public int compare(File o1, File o2) {
                                // Long.signum keeps the result in int range, where casting the raw
                                // difference of two timestamps to int could flip its sign. The
                                // ascending order is what groupBursts requires.
                                return Long.signum(o1.lastModified() - o2.lastModified());
                            }
                        });

                        groupBursts(photos, photoGroups);

                        // 日期排序
                        List<Long> dates = new ArrayList<>(photoGroups.keySet());
                        // HashMap key order is unspecified, so the keys are sorted ascending to
                        // list the oldest burst first.
                        Collections.sort(dates, new Comparator<Long>() {
                            @Override
                            public int compare(Long o1, Long o2) {
                                return Long.signum(o1 - o2);
                            }
                        });

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // No key means no run of two or more photos was found, which
                                // includes the case of no images at all, so the hint replaces the
                                // list.
                                if (dates.size() == 0) {
                                    ((TextView) findViewById(R.id.text_hint)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.text_hint)).setText(path + "文件夹下没有检测出有连拍的照片");
                                } else {
                                    adapter.dates = dates;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            }
        }).start();


        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CleanListDialog dialog = new CleanListDialog(ClearPhotographActivity.this);
                dialog.listener = new CleanListDialog.CleanListCallback() {
                    @Override
                    public void onConfirm(List<String> cleanList) {
                        // Collects the confirmed paths so they can be passed to ListRemover once
                        // the local state is updated.
                        ArrayList<String> paths = new ArrayList<>();
                        for (String path : cleanList) {
                            paths.add(path);

                            // The group key is read before the entry is removed, so the photo can
                            // then be taken out of that group's list.
                            Long time = checkedPhotoTimes.get(path);
                            checkedPhotoTimes.remove(path);

                            List<File> files = photoGroups.get(time);
                            // Only the first entry with a matching absolute path is removed from
                            // the group.
                            for (int i = 0; i < files.size(); i++) {
                                if (files.get(i).getAbsolutePath().equals(path)) {
                                    files.remove(i);
                                    break;
                                }
                            }
                        }

                        // 更新总大小：FileCleaner 已把删掉的文件移出 fileIndex，所以按剩下的勾选重算
                        checkedSize = 0;
                        // Only paths still in checkedPhotoTimes count, and a path missing from
                        // FileStore.fileIndex adds nothing.
                        for (String path : checkedPhotoTimes.keySet()) {
                            if (FileStore.fileIndex.containsKey(path)) {
                                checkedSize += FileStore.fileIndex.get(path).length;
                            }
                        }
                        checkedSizeItem.setTitle(AppUtils.formatSize(checkedSize));

                        // 删除照片为0张的日期段
                        ArrayList<Long> emptyKeys = new ArrayList<>();
                        // Keys are collected first and removed afterwards, because removing from
                        // photoGroups while iterating its keySet would throw
                        // ConcurrentModificationException.
                        for (long key : photoGroups.keySet()) {
                            if (photoGroups.get(key).size() < 1) {
                                emptyKeys.add(key);
                            }
                        }

                        for (Long key : emptyKeys) {
                            photoGroups.remove(key);
                            // key must stay a boxed Long so List.remove(Object) runs. A
                            // primitive long would not match remove(int index).
                            adapter.dates.remove(key);
                        }

                        // One full refresh covers both the removed rows and the shrunk groups.
                        adapter.notifyDataSetChanged();

                        ListRemover.Holder.INSTANCE.removePaths(paths);
                    }
                };

                // The dialog gets a new list built from the checked paths rather than the live key
                // set of checkedPhotoTimes.
                dialog.showDialog(new ArrayList<>(checkedPhotoTimes.keySet()));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photograph_file_menu, menu);
        // Kept so onConfirm can write the checked size into this item's title.
        checkedSizeItem = menu.findItem(R.id.menu_checked_size);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rows are the sorted group keys in dates. Each row renders its group from the enclosing
     * activity's photoGroups and checkedPhotoTimes.
     */
    public class PhotoGroupAdapter extends RecyclerView.Adapter {
        public final ClearPhotographActivity activity = ClearPhotographActivity.this;
        public List<Long> dates = new ArrayList<>();

        public class PhotoGroupHolder extends RecyclerView.ViewHolder {
            public final TextView dateView;
            public final FlexboxLayout flexboxLayout;

            public PhotoGroupHolder(@NonNull View view) {
                super(view);
                dateView = view.findViewById(R.id.text_date);
                flexboxLayout = view.findViewById(R.id.layout_flexbox_all_photograph);
            }
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photograph, parent, false);
            return new PhotoGroupHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PhotoGroupHolder photoGroupHolder = (PhotoGroupHolder) holder;

            Long date = dates.get(position);
            // The formatter is created lazily and kept in this class's static field. "EEEE" prints the
            // full weekday name in the default locale.
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd EEEE HH:mm");
            }
            // format receives the boxed Long, which SimpleDateFormat accepts as milliseconds since
            // the epoch. The label is therefore the time of the group's last photo.
            photoGroupHolder.dateView.setText(dateFormat.format(date));

            List<File> photos = photoGroups.get(date);
            // Holders are recycled, so the previous group's photo views are cleared before this
            // group's are added.
            photoGroupHolder.flexboxLayout.removeAllViews();

            for (File photo : photos) {
                View photoView = LayoutInflater.from(photoGroupHolder.flexboxLayout.getContext()).inflate(R.layout.include_photograph, photoGroupHolder.flexboxLayout, false);

                ImageView imageView = photoView.findViewById(R.id.image_photograph);
                TextView textView = photoView.findViewById(R.id.text_name);
                CheckBox checkBox = photoView.findViewById(R.id.checkbox);

                // Finds the request manager of the fragment or activity hosting the item view, then loads the photo
                Glide.with(photoGroupHolder.itemView).load(photo).into(imageView);
                textView.setText(photo.getName());

                // The check state is set before the click listener is attached. setChecked does
                // not fire an OnClickListener, so binding never counts as a user check.
                checkBox.setChecked(checkedPhotoTimes.containsKey(photo.getAbsolutePath()));
                checkBox.setOnClickListener(new PhotoCheckListener(this, checkBox, photo, date));

                photoGroupHolder.flexboxLayout.addView(photoView);

                photoView.setOnClickListener(new PhotoOpenListener(this, photo));
            }
        }

        @Override
        public int getItemCount() {
            return dates.size();
        }
    }
}
