/*
 * Shows the current storage root as a pie chart split into counted files, the rest of the used
 * space (labelled software) and free space. It also offers volume switching, shortcuts to the
 * clean pages and two config icons. onCreateView wires listeners and two local broadcast
 * receivers, collects mounted volumes by reflection below Android 11 (or one entry for storageRoot
 * on newer versions), and calls refreshStorageInfo. That method updates the text and calls
 * updateStorageChart, which first shows a cached size. It rescans on the single-thread executor
 * when a refresh is requested or free space has moved by more than 100 MiB. The per-volume cache
 * is static, so counted sizes outlive the fragment.
 */
package com.zenrefen.xbcleaner.ui.spacefragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ui.cleanfile.CleanFileActivity;
import com.zenrefen.xbcleaner.ui.login.LoginActivity;
import com.zenrefen.xbcleaner.ui.personalcenter.PersonalCenterActivity;
import com.zenrefen.xbcleaner.ui.settings.SettingsActivity;
import com.zenrefen.xbcleaner.ui.softwareclean.CleanSoftwareActivity;
import com.zenrefen.xbcleaner.ui.whiteappconfigactivity.WhiteAppConfigActivity;
import com.zenrefen.xbcleaner.ui.whiteappconfigactivity.WhiteList;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.filebrowser.FileStore;
import app.main.storage.Preferences;
import app.util.AppUtils;

public class SpaceFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    /**
     * Keyed by the volume's absolute path. Being static, it is shared by every instance of the
     * fragment and survives view recreation.
     */
    public final static HashMap<String, StorageStats> storageStatsCache = new HashMap<>();
    private final static int DISPLAY_USED_SPACE_AND_FREE_SPACE = 1;

    public DecimalFormat sizeFormat;
    public PieChart pieChart;
    public TextView cleanText, sdcardStoreText, sdcardNameText;
    public View permissionLayout;
    public String fileLabel, softwareLabel, remainLabel;
    /**
     * The total space read in the last showFileSize call, shown in the middle of the chart.
     */
    public long cachedTotalLength;
    public SwipeRefreshLayout refreshLayout;
    public Toolbar toolbar;
    public int displayMode = DISPLAY_USED_SPACE_AND_FREE_SPACE;
    public StorageSpaceListener storageSpaceListener;
    /**
     * Set by onCreateView, which refreshes itself, so the first onResume does not refresh again.
     * Every resume clears it.
     */
    public boolean skipNextResumeRefresh;
    /**
     * Set when a background scan starts. showFileSize reads and clears it, so the chart animates
     * only after a scan and not when a cached size is shown.
     */
    public boolean scanning = false;
    /**
     * The volume picked in the chooser, kept until onActivityResult decides whether to switch to
     * it.
     */
    public File pendingFile;
    public ExecutorService executor;
    public SpaceBroadcastReceiver scanFinishReceiver,refreshConfigReceiver;
    /**
     * Forces the next updateStorageChart to rescan. It is set by pull to refresh and when no size
     * is cached, and cleared when the scan starts.
     */
    public boolean needsRefresh;
    /**
     * Only mounted volumes end up here. On Android 11 and later it stays empty.
     */
    public ArrayList<StorageVolumeInfo> storageVolumes = new ArrayList<>();
    public ImageView cleanConfigIcon,whiteListIcon;
    /** What the clean button opens: 2 the file page once the files slice is tapped, else 1, the software page. */
    public int cleanPage = 1;

    /** Sizes kept per volume: the files' total (-1 until counted) and the free space it was counted at. */
    public static class StorageStats {
        public long fileLength = -1;
        /**
         * Starts at 0, so the first comparison almost always rescans. For example, with 2 GB free
         * the difference of 2 GB exceeds 104,857,600 bytes.
         */
        public long freeSpace;
    }

    public static class StorageVolumeInfo {
        public final String path;
        public String state;
        public boolean removable;
        public String description;

        public StorageVolumeInfo(String path) {
            this.path = path;
        }
    }

    /** Pull to refresh counts the files again; a tapped slice picks the page the clean button opens. */
    public static class StorageSpaceListener implements SwipeRefreshLayout.OnRefreshListener, OnChartValueSelectedListener {
        private final SpaceFragment fragment;

        public StorageSpaceListener(SpaceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefresh() {
            fragment.needsRefresh = true;
            fragment.refreshStorageInfo();
        }

        @Override
        public void onValueSelected(Entry e, Highlight h) {
            // For a pie chart the highlight's x is the slice index, and 0 is the files slice
            // because it is added first in showFileSize.
            fragment.cleanPage = h.getX() == 0 ? 2 : 1;
        }

        @Override
        public void onNothingSelected() {
            fragment.cleanPage = 1;
        }
    }

    /** 0 asks for the storage permission, 1 opens the volume chooser, 2 opens the clean page. */
    public static class SpaceClickListener implements View.OnClickListener {
        private final SpaceFragment fragment;
        private final int id;

        public SpaceClickListener(SpaceFragment fragment, int id) {
            this.fragment = fragment;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            if (id == 0) {
                // Request code 1. The chart checks the permission again in updateStorageChart on
                // the next refresh, which onResume triggers.
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else if (id == 1) {
                fragment.showStorageChooser();
            } else if (id == 2) {
                // Opens whichever page the last chart selection chose.
                fragment.openCleanPage(fragment.cleanPage);
            }
        }
    }

    /** 0 picks what is cleaned after a scan, 1 opens the app white list. */
    public static class ConfigIconClickListener implements View.OnClickListener {
        private final SpaceFragment fragment;
        private final int id;

        public ConfigIconClickListener(SpaceFragment fragment, int id) {
            this.fragment = fragment;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            if (id == 1) {
                fragment.startActivity(new Intent(fragment.getContext(), WhiteAppConfigActivity.class));
                return;
            }
            // The order must match R.array.clean_config_items, because the dialog's index selects
            // the key. updateIconTints reads the same five keys.
            final String[] keys = {"scanned_clean_empty_folders", "scanned_clean_apks",
                    "scanned_clean_question_cache", "scanned_clean_question_log", "scanned_clean_question_tmp"};
            boolean[] checked = new boolean[keys.length];
            for (int i = 0; i < keys.length; i++) {
                checked[i] = Preferences.prefs.getBoolean(keys[i], false);
            }
            // Each toggle is saved at once. Dismissing the dialog, by OK or otherwise, recolours
            // the icons.
            new AlertDialog.Builder(fragment.getContext())
                    .setTitle(R.string.clean_config_title)
                    .setMultiChoiceItems(R.array.clean_config_items, checked,
                            (dialog, which, isChecked) -> Preferences.prefs.edit().putBoolean(keys[which], isChecked).apply())
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener(dialog -> fragment.updateIconTints())
                    .show();
        }
    }

    /** 0 redraws after a finished scan, 1 recolours the config icons. */
    public static class SpaceBroadcastReceiver extends BroadcastReceiver {
        private final SpaceFragment fragment;
        private final int id;

        public SpaceBroadcastReceiver(SpaceFragment fragment, int id) {
            this.fragment = fragment;
            this.id = id;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any id other than 0 recolours the icons.
            if (id == 0) {
                fragment.refreshStorageInfo();
            } else {
                fragment.updateIconTints();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_space, container, false);

        fileLabel = getString(R.string.file);
        softwareLabel = getString(R.string.software);
        remainLabel = getString(R.string.remain);

        permissionLayout = rootView.findViewById(R.id.layout_xb_gain_permission);
        storageSpaceListener = new StorageSpaceListener(this);

        rootView.findViewById(R.id.button_gain_permission).
                setOnClickListener(new SpaceClickListener(this,0));

        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // Pull to refresh gets its own listener instance; the chart gets another one in
        // updateStorageChart.
        refreshLayout.setOnRefreshListener(new StorageSpaceListener(this));

        // One thread runs the file scans one at a time in submission order.
        executor = Executors.newSingleThreadExecutor();

        toolbar = rootView.findViewById(R.id.toolbar_space);
        toolbar.setOnMenuItemClickListener(this);

        pieChart = rootView.findViewById(R.id.pie_chart);
        cleanText = rootView.findViewById(R.id.text_clean);

        sdcardNameText = rootView.findViewById(R.id.text_sdcard_name);
        sdcardStoreText = rootView.findViewById(R.id.text_sdcard_store_msg);
        rootView.findViewById(R.id.layout_sdcard).setOnClickListener(new SpaceClickListener(this, 1));

        cleanText.setOnClickListener(new SpaceClickListener(this, 2));

        scanFinishReceiver = new SpaceBroadcastReceiver(this,0);
        // A "scan_finish" broadcast redraws the chart. Both receivers are removed in
        // onDestroyView.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(scanFinishReceiver, new IntentFilter("scan_finish"));

        refreshConfigReceiver = new SpaceBroadcastReceiver(this,1);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshConfigReceiver, new IntentFilter("refresh_config_ui"));

        //Android 11（API30）取消了外置存储
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Context context = getContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                throw new IllegalStateException("Android 30\u53d6\u6d88\u4e86\u5916\u7f6e\u5b58\u50a8\uff0c\u53ea\u6709\u4e00\u4e2a\u5b58\u50a8\u3002");
            }
            //通过反射读取所有存储卷
            ArrayList<StorageVolumeInfo> volumes = new ArrayList<>();
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            try {
                // The volume list is reached by reflection. Any exception, such as a missing
                // method or a failed cast, is caught, and the volumes added before it stay in the
                // list.
                Object[] volumeList = (Object[]) StorageManager.class.getMethod("getVolumeList").invoke(storageManager);
                if (volumeList != null) {
                    for (Object volume : volumeList) {
                        String path = (String) volume.getClass().getMethod("getPath").invoke(volume);
                        StorageVolumeInfo info = new StorageVolumeInfo(path);
                        info.state = (String) StorageManager.class.getMethod("getVolumeState", String.class)
                                .invoke(storageManager, path);
                        info.removable = (Boolean) volume.getClass().getMethod("isRemovable").invoke(volume);
                        info.description = (String) volume.getClass().getMethod("getDescription", Context.class).invoke(volume, context);
                        volumes.add(info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            volumes.trimToSize();

            //只保留已挂载的存储卷
            ArrayList<StorageVolumeInfo> mountedVolumes = new ArrayList<>();
            for (StorageVolumeInfo info : volumes) {
                File file = new File(info.path);
                // The volume's folder must exist and its state must be MEDIA_MOUNTED. A null state
                // compares unequal, so that volume is dropped.
                if (file.exists() && file.isDirectory() && Environment.MEDIA_MOUNTED.equals(info.state)) {
                    mountedVolumes.add(info);
                }
            }
            storageVolumes = mountedVolumes;
            for (StorageVolumeInfo info : storageVolumes) {
                // Only missing paths get new stats, so sizes counted by an earlier instance of the
                // fragment are kept.
                if (!storageStatsCache.containsKey(info.path)) {
                    storageStatsCache.put(info.path, new StorageStats());
                }
            }
        } else {
            // This replaces any cached entry each time the view is created, so fileLength is -1
            // again.
            storageStatsCache.put(FileStore.storageRoot.getAbsolutePath(), new StorageStats());
        }

        // Set before the refresh below so that the first onResume skips its own refresh.
        skipNextResumeRefresh = true;
        refreshStorageInfo();

        // Loaded before updateIconTints, which reads WhiteList.apps.
        WhiteList.load();

        cleanConfigIcon = rootView.findViewById(R.id.image_config_clean);
        whiteListIcon = rootView.findViewById(R.id.image_config_app_white);

        cleanConfigIcon.setOnClickListener(new ConfigIconClickListener(this,0));
        whiteListIcon.setOnClickListener(new ConfigIconClickListener(this,1));

        updateIconTints();

        return rootView;
    }

    /**
     * 根据明亮和黑暗模式，用代码设置文本颜色
     * */
    public static SpannableString createThemedLabel(SpaceFragment fragment, String label) {
        // Colours the whole label light grey in night mode and dark grey otherwise; it is used as
        // the chart's centre text.
        SpannableString themedLabel = new SpannableString(label);
        boolean isNightMode = (fragment.getContext().getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        ForegroundColorSpan span;
        if (isNightMode) {
            span = new ForegroundColorSpan(Color.parseColor("#E9E9E9"));
        } else {
            span = new ForegroundColorSpan(Color.parseColor("#555555"));
        }

        themedLabel.setSpan(span, 0, themedLabel.length(), 0);

        return themedLabel;
    }

    public void showFileSize(long size) {
        // A background scan can finish after the fragment has been detached; in that case nothing
        // is drawn.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            // Three slices of storageRoot in decimal gigabytes: the counted files, the apps (the
            // rest of the used space) and the free space.
            long free = FileStore.storageRoot.getFreeSpace();
            cachedTotalLength = FileStore.storageRoot.getTotalSpace();
            ArrayList<PieEntry> entries = new ArrayList<>();
            // Sizes are in decimal gigabytes; for example, 12,000,000,000 bytes becomes 12.0. The
            // software slice is total minus files minus free, so 64e9, 20e9 and 14e9 give 30.0.
            entries.add(new PieEntry(size * 1f / 1000 / 1000 / 1000, fileLabel, null));
            entries.add(new PieEntry((cachedTotalLength - size - free) * 1f / 1000 / 1000 / 1000, softwareLabel, null));
            entries.add(new PieEntry(free * 1f / 1000 / 1000 / 1000, remainLabel, null));
            PieDataSet dataSet = new PieDataSet(entries, null);
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);
            ArrayList<Integer> colors = new ArrayList<>();
            // The colours follow the entry order: files, software, remaining.
            colors.add(Color.parseColor("#ffba1b"));
            colors.add(Color.parseColor("#26a69a"));
            colors.add(Color.parseColor("#58b9ec"));
            dataSet.setColors(colors);
            dataSet.setValueFormatter(new PercentFormatter(pieChart));
            dataSet.setValueTextSize(11f);
            dataSet.setValueTextColor(Color.WHITE);
            pieChart.getLegend().setEnabled(false);
            pieChart.getDescription().setEnabled(false);
            pieChart.setCenterText(createThemedLabel(this, AppUtils.formatSize(cachedTotalLength)));
            pieChart.setData(new PieData(dataSet));
            if (scanning) {
                pieChart.animateXY(800, 800);
                scanning = false;
            }
            pieChart.invalidate();
            // Ends the pull-to-refresh spinner, including the silent one started in
            // updateStorageChart.
            refreshLayout.setRefreshing(false);
        });
    }

    public void refreshStorageInfo() {
        for (StorageVolumeInfo info : storageVolumes) {
            // If no mounted volume matches storageRoot, the previous rootLabel stays.
            if (info.path.equals(FileStore.storageRoot.getAbsolutePath())) {
                FileStore.rootLabel = info.description;
            }
        }

        // The app path collection is requested only after the privacy agreement flag has been
        // stored.
        if (Preferences.prefs.getBoolean("show_privacy_agree", false)) {
            //收集app占用空间信息，如果未收集过
            Intent intent = new Intent("obtain_all_app_path_and_name");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }

        sdcardNameText.setText(FileStore.rootLabel);

        File storageRoot = FileStore.storageRoot;
        // For example, 64 GB total with 14 GB free gives 50 GB used.
        long totalSpace = storageRoot.getTotalSpace(),//sdcard总大小
                freeSpace = storageRoot.getFreeSpace(),
                usedSpace = totalSpace - freeSpace;//sdcard已用空间
        String storageInfo = getString(R.string.current_storage_info,
                AppUtils.formatSize(totalSpace),
                AppUtils.formatSize(usedSpace),
                AppUtils.formatSize(freeSpace));

        sdcardStoreText.setText(storageInfo);

        // Label plus the storage text, for accessibility.
        pieChart.setContentDescription(
                FileStore.rootLabel + sdcardStoreText.getText().toString());

        updateStorageChart();
    }

    /**
     * 更新饼图，如果没有权限，则设置显示没有权限的界面。
     * */
    public void updateStorageChart() {
        // Without storage permission only the permission layout shows, and no scan starts.
        if (!MainActivity.hasStoragePermission(getContext())) {
            pieChart.setVisibility(View.INVISIBLE);
            permissionLayout.setVisibility(View.VISIBLE);
            return;
        }
        permissionLayout.setVisibility(View.GONE);
        pieChart.setVisibility(View.VISIBLE);

        pieChart.setNoDataText(
                getString(R.string.loading)
        );

        sizeFormat = new DecimalFormat("###0.0");

        //用于给饼图设置点击监听器，可以监听点击动作。
        pieChart.setOnChartValueSelectedListener(new StorageSpaceListener(this));

        // Looked up in the static cache by storageRoot's absolute path.
        StorageStats stats = storageStatsCache.get(FileStore.storageRoot.getAbsolutePath());

        // Internal storage shows the size persisted in preferences, which survives restarts. Other
        // volumes use the in-memory cache.
        if (FileStore.storagePath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            //如果是内部存储
            SharedPreferences prefs = Preferences.prefs;
            long lastFileAllLengthSize = prefs.getLong("last_file_all_length", -1);

            if (lastFileAllLengthSize != -1) {
                //直接显示上一次的已使用的空间，视觉上好看
                showFileSize(lastFileAllLengthSize);
            } else {
                //显示静默刷新
                refreshLayout.setRefreshing(true);
                needsRefresh = true;
            }
        } else {
            //如果是外部存储
            if (stats.fileLength != -1) {
                showFileSize(stats.fileLength);

            } else {
                //显示静默刷新
                refreshLayout.setRefreshing(true);
                needsRefresh = true;
            }
        }

        long freeSpace = FileStore.storageRoot.getFreeSpace();

        // 100 * 1024 * 1024 is 104,857,600 bytes. If free space moves from 5.00 GB to 5.05 GB, the
        // roughly 50 MB difference alone does not rescan.
        if (needsRefresh || Math.abs(stats.freeSpace - freeSpace) > 100 * 1024 * 1024) {
            needsRefresh = false;
            //如果剩余空间和上一次的值相差很大，刷新缓存。
            SharedPreferences prefs = Preferences.prefs;
            long lastFreeSpaceSize = prefs.getLong("last_free_space_size", -1);
            if (FileStore.storagePath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                // The free space is persisted only for internal storage.
                prefs.edit().putLong("last_free_space_size", freeSpace).apply();
            }

            // Recorded before the scan, so the next comparison is measured from the moment this
            // scan started.
            stats.freeSpace = freeSpace;
            executor.submit(() -> {
                scanning = true;
                long total = 0;
                // If the root cannot be listed, the total stays 0.
                File[] files = FileStore.storageRoot.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // The Android folder holds the apps' data, which the software slice counts.
                        if (file.getAbsolutePath().startsWith(FileStore.storagePath + File.separator + "Android")) {
                            continue;
                        }
                        total += file.isFile() ? file.length() : getFolderSize(file);
                    }
                }
                // Written from the executor thread. The next updateStorageChart shows it without
                // scanning.
                stats.fileLength = total;
                if (FileStore.storagePath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    Preferences.prefs.edit().putLong("last_file_all_length", total).apply();
                }
                // showFileSize posts the drawing to the UI thread.
                showFileSize(total);
            });
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.clear_file:
                // The file page is offered only after the storage scan is ready; otherwise a toast
                // asks the user to wait.
                if (FileStore.storageReady) {
                    openCleanPage(2);
                } else {
                    AppUtils.showToast("请等待一会儿，待扫描完成");
                }
                return true;
            case R.id.clear_software:
                openCleanPage(1);
                return true;
            case R.id.change_sdcard:
                showStorageChooser();
                return true;
            case R.id.personal_center: {
                Intent intent;
                // Goes to the personal center when logged in and to the login page otherwise.
                if (Preferences.isLoggedIn()) {
                    intent = new Intent(getContext(), PersonalCenterActivity.class);
                } else {
                    intent = new Intent(getContext(), LoginActivity.class);
                }
                startActivity(intent);
                return true;
            }
            case R.id.settings: {
                Intent intent = new Intent(getContext(), SettingsActivity.class);
                startActivity(intent);
                return true;
            }
        }
        // Returns false for items not handled here.
        return false;
    }

    public final void showStorageChooser() {
        //存储卡切换功能在Android 11之后被取消
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            AppUtils.showToast(getString(R.string.toast_no_other_sdcard));
            return;
        }

        // The names keep the order of storageVolumes, so the chosen index points into both.
        String[] names = new String[storageVolumes.size()];
        for (int i=0;i<storageVolumes.size();i++) {
            names[i] = storageVolumes.get(i).description;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // -1 leaves no volume pre-selected.
        builder.setSingleChoiceItems(names,-1,(dialog, which) -> {
            dialog.dismiss();
            pendingFile = new File(storageVolumes.get(which).path);
            // A removable volume is switched to once its folder is granted through the system
            // picker (onActivityResult), unless a grant is stored already.
            if (storageVolumes.get(which).removable && !FileStore.safTreeUris.containsKey(pendingFile.getAbsolutePath())) {
                // Request code 0 is the one onActivityResult handles.
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 0);
            } else {
                // A fixed volume, or one already granted, is switched to directly and redrawn.
                FileStore.setStoragePath(pendingFile.getAbsolutePath());
                refreshStorageInfo();
            }
        });
        builder.show();
    }

    public void openCleanPage(int page) {
        // Page 2 does nothing until the storage scan is ready. Values other than 1 and 2 do
        // nothing.
        if (page == 2) {
            if (FileStore.storageReady) {
                Intent intent = new Intent(getActivity(), CleanFileActivity.class);
                startActivity(intent);
            }
        } else if (page == 1) {
            Intent intent = new Intent(getActivity(), CleanSoftwareActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Same recursive sum as in the software page: a missing or unreadable folder adds 0.
     */
    public long getFolderSize(File folder) {
        long length = 0;
        File[] files = folder.listFiles();
        if (files != null && files.length != 0) {
            for (File file : files) {
                length += file.isFile() ? file.length() : getFolderSize(file);
            }
        }
        return length;
    }

    @Override
    public void onResume() {
        // Skipped only on the first resume after onCreateView.
        if (!skipNextResumeRefresh) {
            refreshStorageInfo();
        }
        skipNextResumeRefresh = false;

        toolbar.getMenu().findItem(R.id.personal_center);
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the folder picker's request code 0 is handled.
        if (requestCode == 0) {
            if (checkResult(pendingFile, resultCode, data)) {
                FileStore.setStoragePath(pendingFile.getAbsolutePath());
                refreshStorageInfo();
            }
        }
    }

    /** Keeps a granted tree of the picked volume when its name is the volume's, as sd_saf_list. */
    private boolean checkResult(File file, int resultCode, Intent data) {
        // Fails when the picker was cancelled or returned no URI; the storage path then stays the
        // same.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return false;
        }
        Uri uri = data.getData();
        // Persists only the read and write grant flags present on the returned intent.
        getContext().getContentResolver().takePersistableUriPermission(uri,
                data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        DocumentFile tree = DocumentFile.fromTreeUri(getContext(), uri);
        // The folder name of the volume must equal the name of the picked tree, so a subfolder
        // picked by mistake is rejected.
        if (tree == null || !file.getName().equals(tree.getName())) {
            AppUtils.showToast("路径选择错误，请选择存储卡的根路径");
            return false;
        }
        AppUtils.showToast("选择成功");
        // The whole map is written to the private file sd_saf_list. A write error is ignored, and
        // the in-memory grant still counts as success.
        FileStore.safTreeUris.put(file.getAbsolutePath(), uri.toString());
        try (ObjectOutputStream out = new ObjectOutputStream(getContext().openFileOutput("sd_saf_list", Context.MODE_PRIVATE))) {
            out.writeObject(FileStore.safTreeUris);
        } catch (IOException ignored) {
        }
        return true;
    }

    /**
     * Switches both slice labels and slice values on every data set. The chart must already have
     * data.
     */
    public static void setPieEntryLabelsVisible(SpaceFragment fragment, boolean visible) {
        fragment.pieChart.setDrawEntryLabels(visible);
        PieData pieData = fragment.pieChart.getData();
        for (Object set : pieData.getDataSets()) {
            ((PieDataSet) set).setDrawValues(visible);
        }
        fragment.pieChart.invalidate();
    }

    /**
     * 专门用于更新设置采集的图标显示
     * */
    public void updateIconTints() {
        SharedPreferences prefs = Preferences.prefs;
        // The icon is blue when any of the five clean options is on, and grey otherwise.
        cleanConfigIcon.setColorFilter(prefs.getBoolean("scanned_clean_empty_folders", false)
                || prefs.getBoolean("scanned_clean_apks", false)
                || prefs.getBoolean("scanned_clean_question_cache", false)
                || prefs.getBoolean("scanned_clean_question_log", false)
                || prefs.getBoolean("scanned_clean_question_tmp", false)
                ? Color.parseColor("#4A8BDB") : Color.parseColor("#C6C6C6"));
        // The icon is blue when the white list holds at least one app.
        whiteListIcon.setColorFilter(!WhiteList.apps.isEmpty() ? Color.parseColor("#4A8BDB") : Color.parseColor("#C6C6C6"));
    }

    @Override
    public void onDestroyView() {
        // Pairs with the two registrations and the executor in onCreateView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(scanFinishReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshConfigReceiver);
        executor.shutdown();
        super.onDestroyView();
    }
}
