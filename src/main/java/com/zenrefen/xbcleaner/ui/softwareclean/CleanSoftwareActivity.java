/*
 * Lists the launcher apps except this one and shows them sorted by storage size or by longest
 * unused, with a search box that filters the list. onCreate fills appList on a single-thread
 * executor, runs loadAppInfo in size mode, and then marks the scan finished on the UI thread. The
 * sort dialog reruns loadAppInfo on the same executor; the time mode first needs usage access and
 * the yearly usage stats. loadAppInfo writes sortValue and description into each entry, switches
 * currentComparator and passes the list to the adapter. Sizes come from getAppStorageSize, which
 * reads the FileStore index once storage is ready and otherwise walks the folders.
 */
package com.zenrefen.xbcleaner.ui.softwareclean;

import android.app.AlertDialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.filebrowser.FileStore;
import app.filebrowser.ThemedActivity;
import app.main.storage.UsageAccessClickListener;
import app.main.storage.UsageStatsChecker;
import app.space.cleansoftware.SoftwareInfo;
import app.util.AppUtils;

/**
 * 界面里APP占用的空间，是真正的文件大小，不是分配块大小。
 */
public class CleanSoftwareActivity extends ThemedActivity {

    /**
     * These values double as the positions in the sort dialog's list {storageSizeLabel,
     * longestUnusedLabel}, so the dialog's `which` is passed straight through as the sort mode.
     */
    public static final int SORT_BY_SIZE = 0;
    private static final int SORT_BY_TIME = 1;
    /**
     * The item checked when the sort dialog opens. It changes only when a choice actually starts a
     * reload.
     */
    public int sortIndex = 0;

    public UsageStatsManager usageStatsManager;
    /**
     * Package name to usage record, filled on the executor thread before a time sort. A later
     * record for the same package replaces the earlier one, and the map is never cleared, so
     * entries from an earlier time sort stay unless they are overwritten.
     */
    public final HashMap<String, UsageStats> usageStatsByPackage = new HashMap<>();

    /**
     * Filled once by the background task in onCreate. Search reads it only after scanFinished is
     * set, so it is never read while it is still growing.
     */
    public final ArrayList<SoftwareInfo> appList = new ArrayList<>();
    public String storageSizeLabel, longestUnusedLabel;
    public LinearLayout loadingLayout;
    public TextView sortActionView;
    public EditText searchEdit;
    /** Largest first; size holds the bytes. */
    public final Comparator<SoftwareInfo> sortBySizeComparator = (a, b) -> Long.compare(b.sortValue, a.sortValue);
    /** Longest unused first; size holds the last use in epoch milliseconds. */
    public final Comparator<SoftwareInfo> sortByTimeComparator = (a, b) -> Long.compare(a.sortValue, b.sortValue);
    /**
     * loadAppInfo switches this to match the mode it has just filled in.
     */
    public Comparator<SoftwareInfo> currentComparator = sortBySizeComparator;
    public AppListAdapter appListAdapter;
    public LinearLayoutManager layoutManager;
    /**
     * Set on the UI thread after the first size load. Until then, typing in search does nothing
     * and the sort action only shows a toast.
     */
    public boolean scanFinished = false;

    /**
     * A single thread runs the first load and every sort reload one after another in submission
     * order, never at the same time.
     */
    public ExecutorService executor;

    /**
     * 缓存软件占用的空间，包名->长度
     */
    public final HashMap<String, Long> cachedSizes = new HashMap<>();

    public CleanSoftwareActivity() {
        super(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_software);

        storageSizeLabel = getString(R.string.app_storage_size);
        longestUnusedLabel = getString(R.string.longest_unused);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This must exist before the submit below. onDestroy shuts it down.
        executor = Executors.newSingleThreadExecutor();

        RecyclerView recyclerView = findViewById(R.id.recycler_view_app_list);
        appListAdapter = new AppListAdapter(this);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(appListAdapter);

        // Assigned before the task is submitted, so the task's UI callback always finds it set.
        loadingLayout = findViewById(R.id.layout_loading);
        executor.submit(() -> {
            // The launcher apps but this one, then their sizes, then the list is shown.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager pm = getPackageManager();
            for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, 0)) {
                ApplicationInfo info = resolveInfo.activityInfo.applicationInfo;
                if (info.packageName.equals(getPackageName())) {
                    continue;
                }
                // An app whose flags include FLAG_SYSTEM is passed in as a system app.
                appList.add(new SoftwareInfo(info.loadLabel(pm).toString(), info.packageName,
                        info.loadIcon(pm), (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0));
            }
            // This runs on the executor thread, so the per-app size work, which may walk folders
            // recursively, stays off the UI thread.
            loadAppInfo(this, appList, SORT_BY_SIZE);
            // This is posted after the runnable that loadAppInfo posts, and runnables posted from
            // one thread run in order. The adapter therefore already holds the items when
            // scanFinished becomes true.
            runOnUiThread(() -> {
                loadingLayout.setVisibility(View.GONE);
                scanFinished = true;
            });
        });

        searchEdit = findViewById(R.id.edit_search_app);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ignored until the list is loaded; the label match ignores case.
                if (!scanFinished) {
                    return;
                }
                List<SoftwareInfo> matches = new ArrayList<>();
                for (SoftwareInfo info : appList) {
                    // An empty query matches every name, since every string contains "". For
                    // example, "CAM" matches "Camera" because both sides are lower-cased.
                    if (info.name.toLowerCase().contains(s.toString().toLowerCase())) {
                        matches.add(info);
                    }
                }
                // Jumps to the top so the first match is visible after the list shrinks.
                layoutManager.scrollToPosition(0);
                // The matches keep the order they have in appList.
                appListAdapter.filter(matches);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.uninstall_nav_menu, menu);

        MenuItem item = menu.findItem(R.id.action_sort);
        // The item uses a custom action view, so its clicks are forwarded here to reach the same
        // sort handling as the menu item.
        sortActionView = (TextView)item.getActionView();
        sortActionView.setOnClickListener(v -> onOptionsItemSelected(item));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This is the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_sort) {
            if (!scanFinished) {
                AppUtils.showToast(getString(R.string.please_wait_scan_finish));
            } else {
                // The array's order must match SORT_BY_SIZE and SORT_BY_TIME, because the chosen
                // index is used as the mode.
                String[] sortMethods = {storageSizeLabel,longestUnusedLabel};
                new AlertDialog.Builder(this)
                        .setSingleChoiceItems(sortMethods, sortIndex, (dialog, which) -> {
                            if (which == SORT_BY_TIME) {
                                // The last use needs the usage access; without it the user is sent
                                // to grant it and the order stays.
                                UsageStatsChecker checker = new UsageStatsChecker(this);
                                // Returning here happens before the reload, the label change and
                                // the sortIndex update, so all three keep their previous state.
                                if (!checker.hasUsageStatsPermission()) {
                                    new AlertDialog.Builder(this)
                                            .setTitle("权限申请")
                                            .setMessage("需要获取应用的使用记录")
                                            .setPositiveButton("允许", new UsageAccessClickListener(checker, 0))
                                            .show();
                                    dialog.dismiss();
                                    return;
                                }
                            }
                            // The reload runs in the background; the label and sortIndex below
                            // change at once on the UI thread.
                            executor.submit(() -> {
                                if (which == SORT_BY_TIME) {
                                    usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                                    // Asking from time 0 to now in yearly buckets covers all the
                                    // history the system keeps.
                                    for (UsageStats stats : usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, 0, System.currentTimeMillis())) {
                                        usageStatsByPackage.put(stats.getPackageName(), stats);
                                    }
                                }
                                // The chosen index is passed on as the sort mode. Choosing size
                                // again recomputes every size.
                                loadAppInfo(this, appList, which);
                            });
                            sortActionView.setText(sortMethods[which]);
                            sortIndex = which;
                            dialog.dismiss();
                        })
                        .show();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 在后台线程中执行，因此修改成员变量的时候，要runOnUiThread
     * */
    public static void loadAppInfo(CleanSoftwareActivity activity, ArrayList<SoftwareInfo> infoList, int sortMode) {
        if (sortMode == SORT_BY_SIZE) {
            Log.e("TAG", "0000000000");
            // This method runs on the executor, so any view change has to be posted to the UI
            // thread.
            activity.runOnUiThread(() -> activity.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE));
            for (SoftwareInfo info : infoList) {
                long appLength = 0;
                // The storage root is internal storage when its path equals the external storage
                // directory; only then is the package file counted.
                if (FileStore.storageRoot.getAbsolutePath()
                        .equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    //如果是内部存储，数据文件大小加上安装包大小
                    String packageName = info.packageName;

                    //数据文件大小
                    appLength += activity.getAppStorageSize(info.packageName);

                    // This stays 0 if the package is no longer installed, so such an app counts
                    // only its data.
                    long apkSize = 0;
                    try {
                        apkSize = new File(activity.getPackageManager().
                                getApplicationInfo(packageName, 0).sourceDir).length();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    //安装包大小
                    appLength += apkSize;

                } else {
                    //如果是外部存储sdcard，因它下面都是数据文件，所以只需要扫描 data文件夹
                    appLength += activity.getAppStorageSize(info.packageName);
                }

                // For example, 40 MB of data plus a 10 MB package gives a size of 50 MB.
                info.sortValue = appLength;
                // The text is built from the byte count just stored.
                info.description = activity.getString(R.string.at_least_occupy_size, AppUtils.formatSize(info.sortValue));
            }
            // The comparator is switched only after every size has been filled, so the list
            // is never sorted on half-updated values.
            activity.currentComparator = activity.sortBySizeComparator;
            activity.runOnUiThread(() -> {
                activity.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                // The adapter is always given the activity's appList, which is the same list as
                // infoList in every call here.
                activity.appListAdapter.setItems(activity.appList);
            });
        } else if (sortMode == SORT_BY_TIME) {
            Log.e("TAG", "111111111");
            // UsageStats needs API 21. Below that the method returns before showing the progress
            // bar and changes nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
            activity.runOnUiThread(() -> activity.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE));
            for (SoftwareInfo info : infoList) {
                UsageStats usageStats = activity.usageStatsByPackage.get(info.packageName);
                // An app with no usage record counts as never used (0), not with the byte size
                // of an earlier size pass.
                if (activity.usageStatsByPackage.containsKey(info.packageName)) {
                    // The value is in epoch milliseconds. Because the comparator sorts ascending,
                    // apps without a record (0) come first, then the oldest use.
                    info.sortValue = usageStats.getLastTimeUsed();
                    // formatSameDayTime shows only the time when the last use was today and only
                    // the date otherwise.
                    info.description = (String) DateUtils.formatSameDayTime(
                            info.sortValue,
                            System.currentTimeMillis(),
                            DateFormat.MEDIUM,
                            DateFormat.MEDIUM);
                } else {
                    info.sortValue = 0;
                    info.description = activity.getString(R.string.usage_time_not_detected);
                }
            }
            activity.currentComparator = activity.sortByTimeComparator;
            activity.runOnUiThread(() -> {
                activity.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                activity.appListAdapter.setItems(activity.appList);
            });
        }
    }

    /**
     * Adds the data and obb folders of the package. After a completed scan, a path missing from
     * the index counts as 0; before that, the folders are walked on disk.
     */
    public long getAppStorageSize(String packageName) {
        // Looks under the shared Android data and obb folders for the package's own folder.
        String dataPath = FileStore.androidDataPath + File.separator + packageName;
        String obbPath = FileStore.obbPath + File.separator + packageName;

        if (FileStore.storageReady) {
            long size = 0;
            //使用扫描缓存
            if (FileStore.fileIndex.containsKey(dataPath)) {
                // Adds the length stored in the index entry for that path.
                size += FileStore.fileIndex.get(dataPath).length;
            }
            if (FileStore.fileIndex.containsKey(obbPath)) {
                size += FileStore.fileIndex.get(obbPath).length;
            }
            return size;
        } else {
            //File
            File dataDir = new File(dataPath);
            File obbDir = new File(obbPath);
            // A folder that is missing adds 0, since listFiles returns null for it.
            long size1 = getFolderSize(dataDir);
            long size2 = getFolderSize(obbDir);
            return size1 + size2;
        }

    }

    /**
     * Adds up file lengths recursively; folders add nothing themselves. For example, a 3 KB file
     * plus a subfolder holding a 2 KB file gives 5 KB. An unreadable or missing folder counts as
     * 0.
     */
    public long getFolderSize(File folder){
        long length = 0;
        File[] files = folder.listFiles();

        if (files != null && files.length != 0) {
            for (File file : files) {
                // Anything that is not a regular file is recursed into. For something that is not
                // a folder, listFiles returns null, so it adds 0.
                if(file.isFile()) {
                    length += file.length();
                }else{
                    length += getFolderSize(file);
                }
            }
        }

        return length;
    }

    @Override
    protected void onDestroy() {
        // shutdown lets a task that is already queued finish but refuses new ones.
        unregisterReceiver(appListAdapter.packageRemovedReceiver);
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //处理特殊情况：如果searchEdit不为空，那么点击返回键清空searchEdit。
        String searchStr = searchEdit.getText().toString();
        // Clearing the text fires onTextChanged with an empty query, which restores the full list
        // once the scan has finished.
        if (!TextUtils.isEmpty(searchStr)) {
            searchEdit.setText("");
            return;
        }

        super.onBackPressed();
    }

}
