package com.zenrefen.xbcleaner.ui.spacefragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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
import androidx.appcompat.widget.j_2;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.zenrefen.xbcleaner.App;
import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ui.cleanfile.CleanFileActivity;
import com.zenrefen.xbcleaner.ui.login.LoginActivity;
import com.zenrefen.xbcleaner.ui.personalcenter.PersonalCenterActivity;
import com.zenrefen.xbcleaner.ui.settings.SettingsActivity;
import com.zenrefen.xbcleaner.ui.softwareclean.CleanSoftwareActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import space.ConfigIconClickListener;
import space.SpaceBroadcastReceiver;
import space.SpaceClickListener;
import space.StorageSpaceListener;
import space.StorageStats;
import space.StorageVolumeInfo;

import common.PermissionRequest;
import common.AppData;

import z0.b_2;

import helper.ToastUtils;
import helper.UserSession;

import util.ActivityUtils;

import config.ActivityResultUtils;
import config.AccountUtils;

import whitelist.WhiteList;

import task.UiTask;

import listener.ResultDispatcher;

public class SpaceFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    /**
     * Static, so stats outlive the fragment. Keyed by the absolute volume path.
     */
    public final static HashMap<String, StorageStats> storageStatsCache = new HashMap<>();
    private final static int DISPLAY_USED_SPACE_AND_FREE_SPACE = 1;

    public DecimalFormat sizeFormat;
    public PieChart pieChart;
    public TextView cleanText, sdcardStoreText, sdcardNameText;
    public View permissionLayout;
    public String fileLabel, softwareLabel, remainLabel;
    public long cachedTotalLength;
    public SwipeRefreshLayout refreshLayout;
    public Toolbar toolbar;
    public int displayMode = DISPLAY_USED_SPACE_AND_FREE_SPACE;
    public StorageSpaceListener storageSpaceListener;
    public boolean skipNextResumeRefresh;
    public boolean scanning = false;
    public File pendingFile;
    public ExecutorService executor;
    public SpaceBroadcastReceiver scanFinishReceiver,refreshConfigReceiver;
    public boolean needsRefresh;
    public ArrayList<StorageVolumeInfo> storageVolumes = new ArrayList<>();
    public ImageView cleanConfigIcon,whiteListIcon;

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
        refreshLayout.setOnRefreshListener(new StorageSpaceListener(this));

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
        b_2.a(getContext()).b(scanFinishReceiver, new IntentFilter("scan_finish"));

        refreshConfigReceiver = new SpaceBroadcastReceiver(this,1);
        b_2.a(getContext()).b(refreshConfigReceiver, new IntentFilter("refresh_config_ui"));

        //Android 11（API30）取消了外置存储
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Context context = getContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                throw new IllegalStateException("Android 30\u53d6\u6d88\u4e86\u5916\u7f6e\u5b58\u50a8\uff0c\u53ea\u6709\u4e00\u4e2a\u5b58\u50a8\u3002");
            }
            //通过反射读取所有存储卷
            ArrayList<StorageVolumeInfo> volumes = new ArrayList<>();
            StorageManager storageManager = (StorageManager) context.getSystemService("storage");
            try {
                // getVolumeList is not public API, so it is reached through reflection. Each
                // volume's path, state, removable flag and description are read the same way.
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
                // Any failure here keeps only the volumes read before it, possibly none.
                e.printStackTrace();
            }
            volumes.trimToSize();

            //只保留已挂载的存储卷
            ArrayList<StorageVolumeInfo> mountedVolumes = new ArrayList<>();
            for (StorageVolumeInfo info : volumes) {
                File file = new File(info.path);
                // Only existing directories whose state is "mounted" are kept.
                if (file.exists() && file.isDirectory() && "mounted".equals(info.state)) {
                    mountedVolumes.add(info);
                }
            }
            storageVolumes = mountedVolumes;
            mountedVolumes.size();
            for (StorageVolumeInfo info : storageVolumes) {
                // An existing entry is kept, so cached stats survive recreating the view; only new
                // paths get fresh stats.
                if (!storageStatsCache.containsKey(info.path)) {
                    storageStatsCache.put(info.path, new StorageStats());
                }
            }
        } else {
            // From API 30 only storageRoot gets an entry, and it is replaced with fresh stats each
            // time the view is created.
            storageStatsCache.put(AppData.storageRoot.getAbsolutePath(), new StorageStats());
        }

        // refreshStorageInfo runs right here, so the first onResume after this must skip its own
        // refresh.
        skipNextResumeRefresh = true;
        // updateStorageChart reads the cache entry for storageRoot, so this call has to come after
        // the entries above are created.
        refreshStorageInfo();

        AccountUtils.load();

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
        SpannableString sp = new SpannableString(label);
        boolean isNightMode = (fragment.getContext().getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        ForegroundColorSpan span;
        if (isNightMode) {
            span = new ForegroundColorSpan(Color.parseColor("#E9E9E9"));
        } else {
            span = new ForegroundColorSpan(Color.parseColor("#555555"));
        }

        sp.setSpan(span, 0, sp.length(), 0);

        return sp;
    }

    public void showFileSize(long size) {
        // getActivity is null when the fragment is detached, and the size is then dropped.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new UiTask(this,size,4));
    }

    public void refreshStorageInfo() {
        for (StorageVolumeInfo info : storageVolumes) {
            // If no mounted volume matches storageRoot, the previous storageName stays.
            if (info.path.equals(AppData.storageRoot.getAbsolutePath())) {
                AppData.storageName = info.description;
            }
        }

        // The broadcast is sent only once show_privacy_agree is true.
        if (AccountUtils.prefs.getBoolean("show_privacy_agree", false)) {
            //收集app占用空间信息，如果未收集过
            Intent intent = new Intent("obtain_all_app_path_and_name");
            b_2.a(getContext()).c(intent);
        }

        sdcardNameText.setText(AppData.storageName);

        File storageRoot = AppData.storageRoot;
        long totalSpace = storageRoot.getTotalSpace(),//sdcard总大小
                freeSpace = storageRoot.getFreeSpace(),
                usedSpace = totalSpace - freeSpace;//sdcard已用空间
        String t = "";
        String os = getString(R.string.current_storage_info,
                ActivityUtils.formatSize(totalSpace),
                ActivityUtils.formatSize(usedSpace),
                ActivityUtils.formatSize(freeSpace));

        t = os;

        sdcardStoreText.setText(t);

        pieChart.setContentDescription(
                AppData.storageName + sdcardStoreText.getText().toString());

        updateStorageChart();
    }

    /**
     * 更新饼图，如果没有权限，则设置显示没有权限的界面。
     * */
    public void updateStorageChart() {
        // Without permission the chart and everything below are skipped, including any refresh.
        // INVISIBLE keeps the chart's layout space.
        if (!AppData.hasStoragePermission(getContext())) {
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
        j4.a_2 onTouchListener = pieChart.getOnTouchListener();
        // The click hook is attached only when the chart's touch listener has this type.
        if (onTouchListener instanceof j4.e_2) {
            j4.e_2 listener = (j4.e_2) onTouchListener;
            listener.j = new ResultDispatcher(24,this);
        }

        pieChart.setOnChartValueSelectedListener(new StorageSpaceListener(this));

        StorageStats t = storageStatsCache.get(AppData.storageRoot.getAbsolutePath());
        AppData.isInternalStorage();

        if (AppData.isInternalStorage()) {
            //如果是内部存储
            SharedPreferences mPrefs = AccountUtils.prefs;
            // -1 means no size has been stored yet.
            long lastFileAllLengthSize = mPrefs.getLong("last_file_all_length", -1);

            // Shows the last stored size at once; a recompute may still follow below.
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
            if (t.fileLength != -1) {
                showFileSize(t.fileLength);

            } else {
                //显示静默刷新
                refreshLayout.setRefreshing(true);
                needsRefresh = true;
            }
        }

        long freeSpace = AppData.storageRoot.getFreeSpace();

        // Recomputes when flagged, or when free space has moved by more than 100 MiB (104,857,600
        // bytes) since the cached value. For example, 5.00 GiB cached against 4.85 GiB now is
        // about 150 MiB and triggers a pass.
        if (needsRefresh || Math.abs(t.freeSpace - freeSpace) > 100 * 1024 * 1024) {
            // Cleared before submitting, so each trigger starts one pass.
            needsRefresh = false;
            //如果剩余空间和上一次的值相差很大，刷新缓存。
            SharedPreferences mPrefs = AccountUtils.prefs;
            long lastFreeSpaceSize = mPrefs.getLong("last_free_space_size", -1);
            if (AppData.isInternalStorage()) {
                // Only internal storage persists free space; external volumes keep it only in the
                // in-memory cache.
                mPrefs.edit().putLong("last_free_space_size", freeSpace).apply();
            }

            // Stored before submitting, so the next call compares against this value.
            t.freeSpace = freeSpace;
            // The single-thread executor keeps passes from overlapping.
            executor.submit(new j_2(this,26,t));
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.clear_file:
                if (AppData.scanCompleted) {
                    openCleanPage(2);
                } else {
                    ToastUtils.show("请等待一会儿，待扫描完成");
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
                if (UserSession.isLoggedIn()) {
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
        return false;
    }

    public final void showStorageChooser() {
        //存储卡切换功能在Android 11之后被取消
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ToastUtils.show(getString(R.string.toast_no_other_sdcard));
            return;
        }

        String[] names = new String[storageVolumes.size()];
        for (int i=0;i<storageVolumes.size();i++) {
            names[i] = storageVolumes.get(i).description;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // -1 leaves no volume preselected.
        builder.setSingleChoiceItems(names,-1,new PermissionRequest(this, 8, names));
        builder.show();
    }

    public void openCleanPage(int opCode) {
        // 2 opens the file page and only after a completed scan; 1 opens the software page; any
        // other value does nothing.
        if (opCode == 2) {
            if (AppData.scanCompleted) {
                Intent intent = new Intent(getActivity(), CleanFileActivity.class);
                startActivity(intent);
            }
        } else if (opCode == 1) {
            int compared = Long.compare(MainActivity.startCount, 3L);
            Intent intent = new Intent(getActivity(), CleanSoftwareActivity.class);
            startActivity(intent);
        }
    }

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
        // The skip flag applies to one resume only and is cleared right after.
        if (!skipNextResumeRefresh) {
            refreshStorageInfo();
        }
        skipNextResumeRefresh = false;

        toolbar.getMenu().findItem(R.id.personal_center);
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The storage switches to pendingFile only when the result check passes, and is then
        // refreshed.
        if (requestCode == 0) {
            if (ActivityResultUtils.checkResult(pendingFile, resultCode, data)) {
                App.appData.switchStorage(pendingFile);
                refreshStorageInfo();
            }
        }
    }

    public static void setPieEntryLabelsVisible(SpaceFragment fragment, boolean visible) {
        fragment.pieChart.setDrawEntryLabels(visible);
        f4.e_2 dataSet = ((f4.e_2) fragment.pieChart.getData());
        // Applies the same visibility to every data set, then invalidate redraws the chart.
        for (Object set : dataSet.a()) {
            ((f4.c_2) set).j = visible;
        }
        fragment.pieChart.invalidate();
    }

    /**
     * 专门用于更新设置采集的图标显示
     * */
    public void updateIconTints() {
        SharedPreferences prefs = AccountUtils.prefs;
        // Highlighted blue when any clean option is on, grey otherwise.
        cleanConfigIcon.setColorFilter(prefs.getBoolean("scanned_clean_empty_folders", false)
                || prefs.getBoolean("scanned_clean_apks", false)
                || prefs.getBoolean("scanned_clean_question_cache", false)
                || prefs.getBoolean("scanned_clean_question_log", false)
                || prefs.getBoolean("scanned_clean_question_log", false)
                ? Color.parseColor("#4A8BDB") : Color.parseColor("#C6C6C6"));
        // Highlighted blue when the white list has at least one app.
        whiteListIcon.setColorFilter(!WhiteList.apps.isEmpty() ? Color.parseColor("#4A8BDB") : Color.parseColor("#C6C6C6"));
    }

    @Override
    public void onDestroy() {
        // Pairs with the two registrations in onCreateView.
        b_2.a(getContext()).d(scanFinishReceiver);
        b_2.a(getContext()).d(refreshConfigReceiver);
        super.onDestroy();
    }
}
