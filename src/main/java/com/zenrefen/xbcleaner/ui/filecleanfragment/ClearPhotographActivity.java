package com.zenrefen.xbcleaner.ui.filecleanfragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.zenrefen.xbcleaner.R;

import i.l.b.e;
import i.l.b.r;
import i.r.m_2;

import j.c.a.c;
import j.c.a.h_2;
import j.c.a.i_2;
import j.c.a.n.l_2;
import j.c.a.s.j_2;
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

/**
 * Screen that groups photos in the camera folder into bursts (shots less than 3 seconds apart) and
 * lets the user pick photos from those bursts to delete.
 */
public class ClearPhotographActivity extends ThemedActivity {

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public PhotoGroupAdapter adapter;
    /**
     * Key is the lastModified time of the last photo added to the burst. Values are the same
     * mutable lists that onConfirm trims on delete.
     */
    public HashMap<Long, List<File>> photoGroups = new HashMap<>();
    /**
     * Checked photo path mapped to its burst key. The checkbox state on bind and the delete step
     * both read it, and the delete step uses the key to find the burst list.
     */
    public HashMap<String, Long> checkedPhotoTimes = new HashMap<>();
    /**
     * Running byte total of the checked photos. On delete it is reduced only for paths found in
     * FileStore.fileIndex.
     */
    public long checkedSize = 0;
    /**
     * Stays null until onCreateOptionsMenu has run.
     */
    public MenuItem checkedSizeItem;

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

        // The folder scan and grouping run off the main thread. The adapter gets the dates only
        // through runOnUiThread once grouping is done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = FileStore.storagePath + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
                File file = new File(path);
                // If the folder is missing or empty, nothing is posted and the hint text is never
                // set.
                if (file.isDirectory() && file.list() != null && file.list().length != 0) {
                    File[] fs = file.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            return j.e.a.b.a.L(file.getAbsolutePath());
                        }
                    });

                    // listFiles returns null on an I/O error, and then nothing is shown.
                    if (fs != null) {
                        // 排序文件
                        Arrays.sort(fs, new Comparator<File>() {
                            @Override
                            public int compare(File o1, File o2) {
                                // Long.signum of the difference avoids casting a long to int. A
                                // gap over 2^31 ms (about 24.8 days) would overflow int and flip
                                // the sign.
                                return Long.signum(o1.lastModified() - o2.lastModified());
                            }
                        });

                        // preTime starts at 0, so the first photo's timestamp is far more than
                        // 3000 ms away and never joins a run.
                        long preTime = 0;
                        List<File> photoGroup = new ArrayList<>();

                        for (File f : fs) {
                            // The gap is measured from the previous photo, not the burst's first.
                            // Shots at 0 s, 2.5 s and 5 s form one burst even though they span 5
                            // s.
                            if (f.lastModified() - preTime < 3000) {
                                photoGroup.add(f);
                                preTime = f.lastModified();
                            } else {
                                // 连拍至少2张照片
                                if (photoGroup.size() > 1) {
                                    // Keys never collide. Photos are sorted ascending, and each
                                    // later key lies at least 3000 ms after the previous one.
                                    photoGroups.put(preTime, photoGroup);
                                }
                                preTime = f.lastModified();
                                photoGroup = new ArrayList<>();
                            }
                        }

                        // The loop never closes the last run, so it is flushed here if it holds
                        // two or more photos.
                        if (photoGroup.size() > 1) {
                            photoGroups.put(preTime, photoGroup);
                        }

                        // 日期排序
                        List<Long> dates = new ArrayList<>(photoGroups.keySet());
                        Collections.sort(dates, new Comparator<Long>() {
                            @Override
                            public int compare(Long o1, Long o2) {
                                // Same signum reasoning as the file sort. Bursts are shown oldest
                                // first.
                                return Long.signum(o1 - o2);
                            }
                        });

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dates.size() == 0) {
                                    ((TextView) findViewById(R.id.text_hint)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.text_hint)).setText(path + "文件夹下没有检测出有连拍的照片");
                                } else {
                                    // The adapter holds this list by reference, so removals in
                                    // onConfirm act on what the RecyclerView shows.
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
                        ArrayList<String> paths = new ArrayList<>();
                        for (String s : cleanList) {
                            paths.add(s);

                            // Each confirmed path is expected in checkedPhotoTimes, because its
                            // burst key is needed to find the list to trim.
                            Long time = checkedPhotoTimes.get(s);
                            checkedPhotoTimes.remove(s);

                            // 选中文件总大小
                            if (FileStore.fileIndex.containsKey(s)) {
                                checkedSize -= FileStore.fileIndex.get(s).size;
                            }

                            List<File> files = photoGroups.get(time);
                            // Matches by absolute path and stops at the first hit. listFiles
                            // returns each path once, so a burst holds a path at most once.
                            for (int i = 0; i < files.size(); i++) {
                                if (files.get(i).getAbsolutePath().equals(s)) {
                                    files.remove(i);
                                    break;
                                }
                            }
                        }

                        // 更新总大小
                        checkedSizeItem.setTitle(j.e.a.b.a.F(checkedSize));

                        // 删除照片为0张的日期段
                        ArrayList<Long> longs = new ArrayList<>();
                        // Empty bursts are collected first and removed afterwards. Removing from a
                        // HashMap while iterating its keySet throws
                        // ConcurrentModificationException.
                        for (long t : photoGroups.keySet()) {
                            if (photoGroups.get(t).size() < 1) {
                                longs.add(t);
                            }
                        }

                        for (Long long1 : longs) {
                            photoGroups.remove(long1);
                            // long1 must stay a boxed Long so List.remove(Object) runs. A
                            // primitive long would not match remove(int index).
                            adapter.dates.remove(long1);
                        }

                        adapter.notifyDataSetChanged();

                        // The in-memory lists are updated before the paths are handed to
                        // ListRemover.
                        ListRemover.instance.removePaths(paths);
                    }
                };

                // The dialog gets a copy of the checked paths, not the live key set.
                dialog.showDialog(new ArrayList<>(checkedPhotoTimes.keySet()));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photograph_file_menu, menu);
        // Kept so the delete callback can update the title with the remaining checked size.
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

    public class PhotoGroupAdapter extends RecyclerView.Adapter {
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
            View pv = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photograph, parent, false);
            return new PhotoGroupHolder(pv);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PhotoGroupHolder photoGroupHolder = (PhotoGroupHolder) holder;

            Long date = dates.get(position);
            // The formatter is created lazily and kept in a shared static field. "EEEE" prints the
            // full weekday name in the default locale.
            if (j.e.a.b.a.d_3 == null) {
                j.e.a.b.a.d_3 = new SimpleDateFormat("yyyy-MM-dd EEEE HH:mm");
            }
            // DateFormat.format(Object) accepts the Long key as epoch milliseconds.
            photoGroupHolder.dateView.setText(j.e.a.b.a.d_3.format(date));

            List<File> photos = photoGroups.get(date);
            // Holders are recycled, so the previous burst's thumbnails are removed before this
            // burst's are added.
            photoGroupHolder.flexboxLayout.removeAllViews();

            for (File f : photos) {
                View v = LayoutInflater.from(photoGroupHolder.flexboxLayout.getContext()).inflate(R.layout.include_photograph, photoGroupHolder.flexboxLayout, false);

                ImageView imageView = v.findViewById(R.id.image_photograph);
                TextView textView = v.findViewById(R.id.text_name);
                CheckBox checkBox = v.findViewById(R.id.checkbox);

                // Finds the request manager of the fragment or activity hosting the item view, then loads the photo
                View target = photoGroupHolder.itemView;
                Context context = target.getContext();
                if (context == null) {
                    throw new NullPointerException("You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
                }
                l_2 retriever = c.b(context).j_3;
                i_2 requestManager;
                // If this check is true, the load is tied to the application context instead of an
                // activity or fragment.
                if (!j_2.g()) {
                    m_2.c(target.getContext(), "Unable to obtain a request manager for a view without a Context");
                    Activity activity = retriever.b(target.getContext());
                    if (activity != null) {
                        if (activity instanceof e) {
                            e fragmentActivity = (e) activity;
                            retriever.f.clear();
                            l_2.d(fragmentActivity.n().L(), retriever.f);
                            View content = fragmentActivity.findViewById(android.R.id.content);
                            Fragment fragment = null;
                            // Climbs from the item view toward android.R.id.content. It stops at
                            // the first view found in the map, or where the parent is not a View.
                            for (; !target.equals(content); target = (View) target.getParent()) {
                                fragment = retriever.f.getOrDefault(target, null);
                                if (fragment != null || !(target.getParent() instanceof View)) {
                                    break;
                                }
                            }
                            // The map is cleared after every lookup, so it holds no views between
                            // binds.
                            retriever.f.clear();
                            if (fragment != null) {
                                m_2.c(fragment.i(), "You cannot start a load on a fragment before it is attached or after it is destroyed");
                                if (j_2.g()) {
                                    requestManager = retriever.g(fragment.i().getApplicationContext());
                                } else {
                                    r childManager = fragment.l();
                                    e hostActivity = fragment.i();
                                    boolean visible = fragment.v != null && fragment.n && !fragment.B
                                            && fragment.H != null && fragment.H.getWindowToken() != null
                                            && fragment.H.getVisibility() == View.VISIBLE;
                                    requestManager = retriever.j(hostActivity, childManager, fragment, visible);
                                }
                            } else {
                                requestManager = retriever.f(activity);
                            }
                        } else {
                            retriever.g.clear();
                            retriever.c(activity.getFragmentManager(), retriever.g);
                            View content = activity.findViewById(android.R.id.content);
                            android.app.Fragment fragment = null;
                            for (; !target.equals(content); target = (View) target.getParent()) {
                                fragment = retriever.g.getOrDefault(target, null);
                                if (fragment != null || !(target.getParent() instanceof View)) {
                                    break;
                                }
                            }
                            retriever.g.clear();
                            if (fragment != null) {
                                if (fragment.getActivity() == null) {
                                    throw new IllegalArgumentException("You cannot start a load on a fragment before it is attached");
                                }
                                // Framework Fragment.getChildFragmentManager needs API 17. Below
                                // that, the application context is used.
                                if (!j_2.g() && Build.VERSION.SDK_INT >= 17) {
                                    FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                                    requestManager = retriever.e(fragment.getActivity(), childFragmentManager, fragment,
                                            fragment.isVisible());
                                } else {
                                    requestManager = retriever.g(fragment.getActivity().getApplicationContext());
                                }
                            } else {
                                requestManager = retriever.f(activity);
                            }
                        }
                    } else {
                        requestManager = retriever.g(target.getContext().getApplicationContext());
                    }
                } else {
                    requestManager = retriever.g(target.getContext().getApplicationContext());
                }
                h_2 request = new h_2(requestManager.a_3, requestManager, Drawable.class, requestManager.b);
                request.J = f;
                request.N = true;
                request.x(imageView);
                textView.setText(f.getName());

                // The checkbox state is rebuilt from checkedPhotoTimes on every bind, so a
                // recycled checkbox never shows another photo's state.
                checkBox.setChecked(checkedPhotoTimes.containsKey(f.getAbsolutePath()));
                checkBox.setOnClickListener(new PhotoCheckListener(this, checkBox, f, date));

                photoGroupHolder.flexboxLayout.addView(v);

                photoGroupHolder.itemView.setOnClickListener(new PhotoOpenListener(this, f));
            }
        }

        @Override
        public int getItemCount() {
            return dates.size();
        }
    }
}
