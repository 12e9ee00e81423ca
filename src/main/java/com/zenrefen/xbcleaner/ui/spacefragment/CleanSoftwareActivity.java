package com.zenrefen.xbcleaner.ui.spacefragment;

import android.app.AlertDialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.r.b.c0;

import app.tools.common.format.FormatUtils;
import app.cleaner.common.AppState;
import app.cleaner.common.BaseActivity;
import app.cleaner.common.ui.software.AppEntry;
import app.cleaner.common.ui.software.ItemClickListener;
import app.cleaner.common.ui.software.ItemLongClickListener;
import app.cleaner.common.ui.software.LastUsedStartRunnable;
import app.cleaner.common.ui.software.SizeStartRunnable;
import app.cleaner.common.ui.software.SortByLastUsedRunnable;
import app.cleaner.common.ui.software.SortBySizeRunnable;
import app.cleaner.common.ui.software.UninstallClickListener;
import app.cleaner.common.permission.PermissionRequestListener;
import app.cleaner.common.permission.UsagePermissionChecker;

import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CleanSoftwareActivity extends BaseActivity {

    /**
     * Index 0 is the size sort mode, both for refreshAppInfo and the sort dialog.
     */
    public static final int DEFAULT_INDEX = 0;
    public int sortMode = DEFAULT_INDEX;
    public TextView sortActionView;
    public AppListAdapter adapter;
    public EditText searchEditText;
    public ExecutorService executor;
    public UsageStatsManager usageStatsManager;
    public HashMap<String, UsageStats> usageStatsMap= new HashMap<>();
    public List<AppEntry> appList=new ArrayList<>();
    public DescendingComparator sizeComparator = new DescendingComparator();

    public AscendingComparator lastUsedComparator = new AscendingComparator();
    public Comparator<AppEntry> comparator = sizeComparator;

    public boolean appsLoaded = false;
    public LinearLayout loadingLayout;
    public LinearLayoutManager layoutManager;

    @Override
    public void onBackPressed() {
        // The first back press clears a non-empty search; only an empty search passes back on to
        // handleBack.
        if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
            searchEditText.setText("");
        } else {
            LastUsedStartRunnable.handleBack();
        }
    }

    /**
     * Larger sortValue first; used for size, so the biggest apps are at the top. Equal values
     * compare as 0.
     */
    public static class DescendingComparator implements Comparator<AppEntry> {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            if (a.sortValue > b.sortValue) {
                return -1;
            } else if (b.sortValue > a.sortValue) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Smaller sortValue first; used for last-used time, so the app unused for longest is at the
     * top.
     */
    public static class AscendingComparator implements Comparator<AppEntry> {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            if (a.sortValue > b.sortValue) {
                return 1;
            } else if (b.sortValue > a.sortValue) {
                return -1;
            }
            return 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_software);
        Toolbar toolbar = findViewById(R.id.toolbar);
        w(toolbar);
        s().m(true);
        // One thread runs the initial scan and every re-sort in submission order, so
        // refreshAppInfo calls never overlap on appList.
        executor = Executors.newSingleThreadExecutor();

        RecyclerView recyclerView = findViewById(R.id.recycler_view_app_list);
        adapter = new AppListAdapter();
        layoutManager = new LinearLayoutManager(1, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        loadingLayout = findViewById(R.id.layout_loading);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN,null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(mainIntent,0);
                PackageManager pm = getPackageManager();

                // Removing our own entry shifts the next one into index i, so i is stepped back to
                // avoid skipping it; this app never appears in the list.
                for (int i=0;i<resolveInfoList.size();i++) {
                    if (resolveInfoList.get(i).activityInfo.packageName.equals(getPackageName())) {
                        resolveInfoList.remove(i);
                        i --;
                        continue;
                    }
                    String appLabelString = (String) resolveInfoList.get(i).activityInfo.applicationInfo.loadLabel(pm).toString();
                    String appPackageNameString = (String) resolveInfoList.get(i).activityInfo.packageName;
                    Drawable appIcon = null;
                    // If the package cannot be found, the icon stays null and the entry is still
                    // added.
                    try {
                        appIcon = getPackageManager().getApplicationIcon(appPackageNameString);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    ApplicationInfo applicationInfo = resolveInfoList.get(i).activityInfo.applicationInfo;
                    // Marks apps that carry the system flag, which shows the system hint in the
                    // row.
                    boolean isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    AppEntry appEntry = new AppEntry(appLabelString, appPackageNameString,
                            appIcon, isSystem);
                    appList.add(appEntry);
                    Log.e("TAG","添加："+appLabelString);
                }

                Log.e("TAG","结束");

                // Sizes are computed on the executor thread before the list is shown, so the first
                // display is already in size order.
                refreshAppInfo(CleanSoftwareActivity.this, appList, DEFAULT_INDEX);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        adapter.setApps(appList);
                        // Set last, after the adapter has the list, so search and the sort menu
                        // only act on a fully loaded list.
                        appsLoaded = true;
                    }
                });
            }
        });

        searchEditText = findViewById(R.id.edit_search_app);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before the first load finishes does nothing, because appList is still
                // being filled on the executor thread.
                if (appsLoaded) {
                    ArrayList<AppEntry> matchingApps = new ArrayList<AppEntry>();
                    for (AppEntry app : appList) {
                        // Case-sensitive substring match on the label; empty text matches every
                        // label, which restores the full list.
                        if (app.label.contains(s)) {
                            matchingApps.add(app);
                        }
                    }
                    layoutManager.W0(0);
                    c0<AppEntry> sortedList = adapter.sortedList;
                    sortedList.c();
                    // Matches are sorted with the same comparator that binarySearch below uses;
                    // the search needs that order to give a meaningful result.
                    AppEntry[] sortedMatches = matchingApps.toArray(new AppEntry[matchingApps.size()]);
                    Arrays.sort(sortedMatches, comparator);
                    // drop shown items that no longer match, then add the matches
                    int index = sortedList.h;
                    // Walks from the end so that removing an entry never shifts the indexes still
                    // to be visited.
                    while (--index >= 0) {
                        AppEntry appEntry = sortedList.e(index);
                        if (Arrays.binarySearch(sortedMatches, appEntry, comparator) < 0) {
                            sortedList.f(appEntry);
                        }
                    }
                    sortedList.a(matchingApps);
                    sortedList.d();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sums file lengths under a directory, recursing into anything that is not a plain file.
     * listFiles returning null (unreadable path or not a directory) or an empty array adds 0.
     */
    public final long getDirectorySize(File directory) {
        long size = 0;
        File[] files = directory.listFiles();
        if (files != null && files.length != 0) {
            for (File file : files) {
                if (!file.isFile()) {
                    size += getDirectorySize(file);
                } else {
                    size += file.length();
                }
            }
        }
        return size;
    }

    /**
     * Mode 0 ranks by APK plus data folder size, and mode 1 ranks by last use time. Other values
     * do nothing. It runs on the executor thread and posts UI work with runOnUiThread.
     */
    public static void refreshAppInfo(CleanSoftwareActivity activity, List<AppEntry> appList, int sortMode) {
        switch (sortMode) {
            case 0:
                Log.e("TAG","0000000000");
                activity.runOnUiThread(new SizeStartRunnable(activity));
                for (AppEntry appEntry : appList) {
                    String packageName = appEntry.packageName;
                    long apkSize;
                    try {
                        // APK size is the length of the sourceDir file; a package that is no
                        // longer installed counts as 0 bytes.
                        apkSize = new File(activity.getPackageManager().getApplicationInfo(packageName, 0).sourceDir).length();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        apkSize = 0;
                    }
                    // External cache dir is <storage>/Android/data/<own package>/cache; two
                    // parents up gives <storage>/Android/data. For example,
                    // /storage/emulated/0/Android/data/com.other.app is measured for package
                    // com.other.app.
                    String dataPath = activity.getExternalCacheDir().getParentFile().getParentFile().getPath() + File.separator + appEntry.packageName;
                    long totalSize = apkSize;
                    // A cached size is used only when caching is on and this exact path is a key;
                    // otherwise the folder is walked on this thread.
                    if (AppState.cacheEnabled && AppState.sizeCache.containsKey(dataPath)) {
                        totalSize += AppState.sizeCache.get(dataPath).cachedSize;
                    } else {
                        totalSize += activity.getDirectorySize(new File(dataPath));
                    }
                    appEntry.sortValue = totalSize;
                    appEntry.description = "至少占用了" + FormatUtils.formatSize(appEntry.sortValue) + "空间";
                }

                // The comparator is switched before the sort runnable is posted, so the re-sort
                // uses the new order.
                activity.comparator = activity.sizeComparator;
                activity.runOnUiThread(new SortBySizeRunnable(activity));
                break;

            case 1:
                Log.e("TAG","111111111");
                // UsageStats is only available from API 21; below that, mode 1 leaves the list
                // untouched.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.runOnUiThread(new LastUsedStartRunnable(activity));
                    for (AppEntry appEntry : appList) {
                        // Apps with no usage record keep whatever sortValue they already had; only
                        // their description changes.
                        if (activity.usageStatsMap.containsKey(appEntry.packageName)) {
                            appEntry.sortValue
                                    = activity.usageStatsMap.get(appEntry.packageName).getLastTimeUsed();
                            // Shows only the time when last use was today, otherwise only the
                            // date.
                            appEntry.description = (String)
                                    DateUtils.formatSameDayTime(appEntry.sortValue, System
                                            .currentTimeMillis(), DateFormat.MEDIUM, DateFormat
                                            .MEDIUM);
                        } else {
                            appEntry.description="未查出使用时间";
                        }
                    }
                    activity.comparator = activity.lastUsedComparator;
                    activity.runOnUiThread(new SortByLastUsedRunnable(activity));
                }
                break;
            default:
        }
    }

    public class AppListAdapter extends RecyclerView.e_2 {

        public c0<AppEntry> sortedList;

        public AppListAdapter() {
            super();
            sortedList = new c0<>(AppEntry.class, new c0.b_2<AppEntry>() {

                @Override
                public int compare(AppEntry a, AppEntry b) {
                    // Reads the activity's current comparator on every call, so switching
                    // comparator changes the order used for later inserts.
                    return comparator.compare(a,b);
                }

                @Override
                public void a(int position, int count) {
                    AppListAdapter.this.a_3.e(position, count);
                }

                @Override
                public void b(int position, int count) {
                    AppListAdapter.this.a_3.d(position, count);
                }

                @Override
                public void g(int position, int count) {
                    AppListAdapter.this.a_3.c(position, count, null);
                }

                @Override
                public boolean d(AppEntry oldItem, AppEntry newItem) {
                    // Entries with the same label count as unchanged content.
                    return oldItem.label.equals(newItem.label);
                }

                @Override
                public boolean e(AppEntry item1, AppEntry item2) {
                    // An entry's identity is its package name.
                    return item1.packageName.equals(item2.packageName);
                }
            });

            IntentFilter filter=new IntentFilter();
            // The "package" data scheme is required; removal broadcasts carry a package: URI and
            // would not match without it.
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            registerReceiver(new PackageRemovedReceiver(), filter);
        }

        @Override
        public RecyclerView.a0 h(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                    item_app_usage_stats, parent, false);
            return new AppViewHolder(view);
        }

        @Override
        public void g(RecyclerView.a0 viewHolder, int position) {
            AppViewHolder holder = (AppViewHolder) viewHolder;
            final AppEntry appEntry = sortedList.e(position);
            // A null entry leaves the recycled row as it was.
            if (appEntry != null) {
                holder.a_3.setOnClickListener(new ItemClickListener(this, appEntry));
                holder.a_3.setOnLongClickListener(new ItemLongClickListener(this, appEntry));
                holder.logoView.setImageDrawable(appEntry.icon);
                holder.packageNameView.setText(appEntry.label);
                String description = appEntry.description;
                // An empty description is set to "" explicitly so a recycled row does not keep the
                // previous app's text.
                if (!TextUtils.isEmpty(description)) {
                    holder.descriptionView.setText(description);
                } else {
                    holder.descriptionView.setText("");
                }
                holder.uninstallView.setOnClickListener(new UninstallClickListener(this, appEntry));
                boolean internal = appEntry.isSystem;
                holder.systemHintView.setVisibility(internal ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public int a() {
            return sortedList.h;
        }

        public class AppViewHolder extends RecyclerView.a0 {
            public TextView packageNameView;
            public TextView descriptionView;
            public TextView uninstallView;
            public ImageView logoView;
            public TextView systemHintView;

            public AppViewHolder(View itemView) {
                super(itemView);
                packageNameView = itemView.findViewById(R.id.package_name);
                descriptionView = itemView.findViewById(R.id.text_des_msg);
                uninstallView = itemView.findViewById(R.id.text_uninstall);
                logoView = itemView.findViewById(R.id.image_logo);
                systemHintView = itemView.findViewById(R.id.text_system_hint);
            }
        }

        public class PackageRemovedReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
                    // For a package: URI the scheme-specific part is the package name.
                    String data = intent.getData().getSchemeSpecificPart();
                    for (int i=0;i<appList.size();i++) {
                        AppEntry appEntry = appList.get(i);
                        if(appEntry.packageName.equals(data)){
                            sortedList.f(appEntry);
                            appList.remove(i);
                        }
                    }
                }
            }
        }

        public void setApps(List<AppEntry> list) {
            // clear the sorted list before adding the new items
            sortedList.g();
            int size = sortedList.h;
            if (size != 0) {
                Arrays.fill(sortedList.a, 0, size, null);
                sortedList.h = 0;
                sortedList.f.a(0, size);
            }
            sortedList.a(list);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.uninstall_nav_menu, menu);
        MenuItem sortItem = menu.findItem(R.id.action_sort);
        sortActionView = (TextView) sortItem.getActionView();

        sortActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A custom action view does not trigger onOptionsItemSelected by itself, so its
                // click is forwarded.
                onOptionsItemSelected(sortItem);
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_sort) {
            if (!appsLoaded) {
                FormatUtils formatUtils = null;
                formatUtils.showToast("请等待扫描完成");
                return true;
            }
            // Option positions match the sortMode values 0 and 1 passed to refreshAppInfo.
            final String[] sortOptions = {"应用占用空间大小", "最久未使用"};

            new AlertDialog.Builder(this)
                    .setSingleChoiceItems(sortOptions, sortMode, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            switch (which) {
                                case 0:
                                    executor.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshAppInfo(CleanSoftwareActivity.this, appList, DEFAULT_INDEX);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adapter.setApps(appList);
                                                }
                                            });
                                        }
                                    });
                                    break;
                                case 1:
                                    UsagePermissionChecker permissionChecker = new UsagePermissionChecker(CleanSoftwareActivity.this);
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                        FormatUtils formatUtils = null;
                                        formatUtils.showToast("您的手机系统版本低于5.0，无法运行此功能");
                                        return;
                                    }
                                    if (!permissionChecker.hasUsagePermission()) {
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !permissionChecker.hasUsagePermission()) {
                                            b.b.c.i.a builder = new b.b.c.i.a(permissionChecker.context);
                                            AlertController.b_2 params = builder.a;
                                            params.d = "权限申请";
                                            params.f = "需要获取应用的使用记录";
                                            PermissionRequestListener listener = new PermissionRequestListener(permissionChecker, 0);
                                            params.g = "允许";
                                            params.h = listener;
                                            builder.a().show();
                                        }
                                        Log.e("TAG","未授权");
                                        return;
                                    }
                                    executor.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
                                            // Queries from time 0 to now, i.e. all recorded
                                            // history; when a package appears in several buckets,
                                            // put keeps the last one returned.
                                            List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY,
                                                    0, System.currentTimeMillis());
                                            for (UsageStats usageStats : usageStatsList) {
                                                usageStatsMap.put(usageStats.getPackageName(), usageStats);
                                            }

                                            refreshAppInfo(CleanSoftwareActivity.this, appList, 1);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    layoutManager.W0(0);
                                                    adapter.setApps(appList);
                                                }
                                            });
                                        }
                                    });
                                    break;
                            }
                            // Reached only after case 0 or after the case 1 checks pass; the early
                            // returns leave the label and sortMode unchanged.
                            sortActionView.setText(sortOptions[which]);
                            sortMode = which;
                            dialog.dismiss();
                        }
                    })
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
