/*
 * Lists the launchable apps other than this one, lets the user sort them by storage used or by
 * time since last use, filters them by name, and opens, extracts or uninstalls them. onCreate
 * starts a single-thread executor that builds appList from launcher activities, fills each entry's
 * sortValue and description through refreshAppInfo, then on the UI thread hands the list to
 * AppListAdapter and sets appsLoaded. The sort menu reruns refreshAppInfo on that same executor
 * and refills the adapter. refreshAppInfo also swaps the shared comparator that both the adapter's
 * SortedList and the search read. A receiver registered by the adapter drops uninstalled packages,
 * and onDestroy unregisters it and shuts the executor down.
 */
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

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import app.filebrowser.FileStore;
import app.filebrowser.ThemedActivity;
import app.main.storage.UsageAccessClickListener;
import app.main.storage.UsageStatsChecker;
import app.space.cleansoftware.SoftwareInfo;
import app.util.AppUtils;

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

public class CleanSoftwareActivity extends ThemedActivity {

    public static final int DEFAULT_INDEX = 0;
    /**
     * Index of the chosen sort option: 0 for size, 1 for last use. It marks the checked item in
     * the sort dialog.
     */
    public int sortMode = DEFAULT_INDEX;
    /**
     * Set in onCreateOptionsMenu; it shows the label of the chosen sort option.
     */
    public TextView sortActionView;
    public AppListAdapter adapter;
    public EditText searchEditText;
    /**
     * A single thread runs the first load and each re-sort one after another, so two tasks never
     * rewrite appList's values at the same time.
     */
    public ExecutorService executor;
    public UsageStatsManager usageStatsManager;
    /**
     * Keyed by package name and filled on the executor before a last-use sort; when several
     * records share a package, the last one put wins.
     */
    public HashMap<String, UsageStats> usageStatsMap= new HashMap<>();
    /**
     * The full list of entries. The search filters from it into the adapter's SortedList, which
     * may hold only a subset, and the removal receiver deletes from both.
     */
    public List<SoftwareInfo> appList=new ArrayList<>();
    public DescendingComparator sizeComparator = new DescendingComparator();

    public AscendingComparator lastUsedComparator = new AscendingComparator();
    /**
     * Starts as the size order. refreshAppInfo replaces it, and the SortedList's compare callback
     * reads it on every call, so it must change before the items are re-added.
     */
    public Comparator<SoftwareInfo> comparator = sizeComparator;

    /**
     * Set on the UI thread only after the first list reaches the adapter. Until then, search edits
     * are ignored and the sort menu only shows a toast.
     */
    public boolean appsLoaded = false;
    public LinearLayout loadingLayout;
    public LinearLayoutManager layoutManager;

    @Override
    public void onBackPressed() {
        // The first back press clears a non-empty search; only an empty search passes back on to
        // super.onBackPressed.
        if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
            // Setting empty text fires onTextChanged with an empty string, which every name
            // contains, so the full list comes back.
            searchEditText.setText("");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Larger size first; used for size, so the biggest apps are at the top. Equal values
     * compare as 0.
     */
    public static class DescendingComparator implements Comparator<SoftwareInfo> {
        @Override
        public int compare(SoftwareInfo a, SoftwareInfo b) {
            // Example: sizes 300 and 100 give -1, so the 300 entry sorts first.
            if (a.sortValue > b.sortValue) {
                return -1;
            } else if (b.sortValue > a.sortValue) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Smaller size first; used for last-used time, so the app unused for longest is at the
     * top.
     */
    public static class AscendingComparator implements Comparator<SoftwareInfo> {
        @Override
        public int compare(SoftwareInfo a, SoftwareInfo b) {
            // Example: a never-used entry (0) against any timestamp gives -1, so never-used apps
            // come first, then the oldest use.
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
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Created before the load task is submitted below; onOptionsItemSelected and onDestroy
        // reuse this same executor.
        executor = Executors.newSingleThreadExecutor();

        RecyclerView recyclerView = findViewById(R.id.recycler_view_app_list);
        adapter = new AppListAdapter();
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        loadingLayout = findViewById(R.id.layout_loading);
        // Runs the PackageManager queries and the size scan off the UI thread; only the final
        // hand-off is posted back.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // MAIN plus LAUNCHER matches one ResolveInfo per launcher activity, so an app with
                // two launcher activities gets two entries.
                Intent mainIntent = new Intent(Intent.ACTION_MAIN,null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(mainIntent,0);
                PackageManager pm = getPackageManager();

                for (int i=0;i<resolveInfoList.size();i++) {
                    // Skips this app's own entries. After remove(i), the next element shifts into
                    // slot i, and i-- makes the loop revisit that slot instead of skipping it.
                    if (resolveInfoList.get(i).activityInfo.packageName.equals(getPackageName())) {
                        resolveInfoList.remove(i);
                        i --;
                        continue;
                    }
                    String appLabelString = resolveInfoList.get(i).activityInfo.applicationInfo.loadLabel(pm).toString();
                    String appPackageNameString = resolveInfoList.get(i).activityInfo.packageName;
                    Drawable appIcon = null;
                    // If the icon lookup fails, appIcon stays null and the row shows no image.
                    try {
                        appIcon = getPackageManager().getApplicationIcon(appPackageNameString);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    ApplicationInfo applicationInfo = resolveInfoList.get(i).activityInfo.applicationInfo;
                    // FLAG_SYSTEM set means a system app; onBindViewHolder shows the system hint
                    // for it.
                    boolean isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    SoftwareInfo appEntry = new SoftwareInfo(appLabelString, appPackageNameString,
                            appIcon, isSystem);
                    appList.add(appEntry);
                    Log.e("TAG","添加："+appLabelString);
                }

                Log.e("TAG","结束");

                // Fills sizes and descriptions in place before any entry reaches the adapter, so
                // the first display is already in size order.
                refreshAppInfo(CleanSoftwareActivity.this, appList, DEFAULT_INDEX);

                // Adapter and view changes must run on the UI thread. appsLoaded is set after
                // setApps, so a search never runs against a half-filled list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        adapter.setApps(appList);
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
                // Text typed before loading ends is not applied; filtering happens only on a later
                // edit.
                if (appsLoaded) {
                    ArrayList<SoftwareInfo> matchingApps = new ArrayList<SoftwareInfo>();
                    for (SoftwareInfo app : appList) {
                        // Case-sensitive substring match on the label; empty text matches every
                        // app.
                        if (app.name.contains(s)) {
                            matchingApps.add(app);
                        }
                    }
                    layoutManager.scrollToPosition(0);
                    SortedList<SoftwareInfo> sortedList = adapter.sortedList;
                    // Between begin and end, SortedList collects the removals and additions and
                    // sends the adapter combined notifications when the batch ends.
                    sortedList.beginBatchedUpdates();
                    // Matches in the list's order; each shown app is looked up among them as an
                    // object, since apps of equal size compare as equal.
                    SoftwareInfo[] sortedMatches = matchingApps.toArray(new SoftwareInfo[matchingApps.size()]);
                    Arrays.sort(sortedMatches, comparator);
                    // drop shown items that no longer match, then add the matches
                    int index = sortedList.size();
                    // Walks from the end, so removing an item never shifts items not yet visited.
                    while (--index >= 0) {
                        SoftwareInfo appEntry = sortedList.get(index);
                        if (!Arrays.asList(sortedMatches).contains(appEntry)) {
                            sortedList.remove(appEntry);
                        }
                    }
                    // Matches already shown are found through the comparator and areItemsTheSame
                    // (package name) and updated rather than added twice.
                    sortedList.addAll(matchingApps);
                    sortedList.endBatchedUpdates();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sums file lengths recursively. Any entry that is not a plain file is descended into, and a
     * missing or unreadable directory gives null from listFiles and counts as 0. Example: a
     * 10-byte file plus a subdirectory holding a 5-byte file gives 15.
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
     * Static, and called from the executor thread. It rewrites sortValue and description on each
     * entry in place and sets activity.comparator; mode 0 is size, mode 1 is last use, and any
     * other value changes nothing.
     */
    public static void refreshAppInfo(CleanSoftwareActivity activity, List<SoftwareInfo> appList, int sortMode) {
        switch (sortMode) {
            case 0:
                Log.e("TAG","0000000000");
                // Called off the UI thread, so the progress bar is shown and hidden through
                // runOnUiThread.
                activity.runOnUiThread(() -> activity.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE));
                for (SoftwareInfo appEntry : appList) {
                    String packageName = appEntry.packageName;
                    long apkSize;
                    try {
                        // The APK size is the length of the sourceDir file; a package that is no
                        // longer installed counts 0.
                        apkSize = new File(activity.getPackageManager().getApplicationInfo(packageName, 0).sourceDir).length();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        apkSize = 0;
                    }
                    // The external cache dir sits at Android/data/<this package>/cache, so two
                    // parents up is Android/data. Example:
                    // /storage/emulated/0/Android/data/com.zenrefen.xbcleaner/cache gives
                    // /storage/emulated/0/Android/data/ plus the entry's package.
                    String dataPath = activity.getExternalCacheDir().getParentFile().getParentFile().getPath() + File.separator + appEntry.packageName;
                    long totalSize = apkSize;
                    // Uses FileStore's index entry when storage is ready and the path is indexed;
                    // otherwise it walks the directory on disk.
                    if (FileStore.storageReady && FileStore.fileIndex.containsKey(dataPath)) {
                        totalSize += FileStore.fileIndex.get(dataPath).length;
                    } else {
                        totalSize += activity.getDirectorySize(new File(dataPath));
                    }
                    appEntry.sortValue = totalSize;
                    appEntry.description = "至少占用了" + AppUtils.formatSize(appEntry.sortValue) + "空间";
                }

                // Switched only after every sortValue is set, so setApps re-adds the entries under
                // the matching order.
                activity.comparator = activity.sizeComparator;
                activity.runOnUiThread(() -> activity.findViewById(R.id.progress_bar).setVisibility(View.GONE));
                break;

            case 1:
                Log.e("TAG","111111111");
                // Below API 21, mode 1 leaves the values and the comparator as they were.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.runOnUiThread(() -> activity.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE));
                    for (SoftwareInfo appEntry : appList) {
                        // Apps with no usage record count as never used (0), not with their size.
                        if (activity.usageStatsMap.containsKey(appEntry.packageName)) {
                            appEntry.sortValue
                                    = activity.usageStatsMap.get(appEntry.packageName).getLastTimeUsed();
                            // Shows only the time when the last use falls on the current day,
                            // otherwise the date, both in MEDIUM style.
                            appEntry.description = (String)
                                    DateUtils.formatSameDayTime(appEntry.sortValue, System
                                            .currentTimeMillis(), DateFormat.MEDIUM, DateFormat
                                            .MEDIUM);
                        } else {
                            appEntry.sortValue = 0;
                            appEntry.description="未查出使用时间";
                        }
                    }
                    activity.comparator = activity.lastUsedComparator;
                    activity.runOnUiThread(() -> activity.findViewById(R.id.progress_bar).setVisibility(View.GONE));
                }
                break;
            default:
        }
    }

    /**
     * Backs the RecyclerView with a SortedList whose callbacks call notify methods directly, so
     * every edit to sortedList must happen on the UI thread.
     */
    public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public SortedList<SoftwareInfo> sortedList;
        public final PackageRemovedReceiver packageRemovedReceiver = new PackageRemovedReceiver();

        public AppListAdapter() {
            super();
            // compare defers to the activity's current comparator. The remaining callbacks forward
            // each insert, removal, move and change to the matching RecyclerView notification.
            sortedList = new SortedList<>(SoftwareInfo.class, new SortedList.Callback<SoftwareInfo>() {

                @Override
                public int compare(SoftwareInfo a, SoftwareInfo b) {
                    return comparator.compare(a,b);
                }

                @Override
                public void onRemoved(int position, int count) {
                    notifyItemRangeRemoved(position, count);
                }

                @Override
                public void onInserted(int position, int count) {
                    notifyItemRangeInserted(position, count);
                }

                @Override
                public void onMoved(int fromPosition, int toPosition) {
                    notifyItemMoved(fromPosition, toPosition);
                }

                @Override
                public void onChanged(int position, int count) {
                    notifyItemRangeChanged(position, count, null);
                }

                @Override
                public boolean areContentsTheSame(SoftwareInfo oldItem, SoftwareInfo newItem) {
                    // Contents count as the same when the labels are equal.
                    return oldItem.name.equals(newItem.name);
                }

                @Override
                public boolean areItemsTheSame(SoftwareInfo item1, SoftwareInfo item2) {
                    // Item identity is the package name.
                    return item1.packageName.equals(item2.packageName);
                }
            });

            // The receiver is registered when the adapter is built, so onDestroy must unregister
            // it. Package broadcasts carry a package: URI, and without the scheme filter they
            // would not match.
            IntentFilter filter=new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            registerReceiver(packageRemovedReceiver, filter);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates against the parent for layout params but does not attach; RecyclerView
            // attaches the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                    item_app_usage_stats, parent, false);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            AppViewHolder holder = (AppViewHolder) viewHolder;
            final SoftwareInfo appEntry = sortedList.get(position);
            if (appEntry != null) {
                // Listeners are set again on each bind because holders are reused; each lambda
                // captures this position's entry.
                holder.itemView.setOnClickListener(v -> com.zenrefen.xbcleaner.ui.softwareclean.AppListAdapter
                        .launch(CleanSoftwareActivity.this, appEntry.name, appEntry.packageName));
                holder.itemView.setOnLongClickListener(v -> com.zenrefen.xbcleaner.ui.softwareclean.AppListAdapter
                        .extractApk(CleanSoftwareActivity.this, appEntry.name, appEntry.packageName));
                holder.logoView.setImageDrawable(appEntry.icon);
                holder.packageNameView.setText(appEntry.name);
                String description = appEntry.description;
                // An empty description clears the text, so a reused holder does not keep the
                // previous row's text.
                if (!TextUtils.isEmpty(description)) {
                    holder.descriptionView.setText(description);
                } else {
                    holder.descriptionView.setText("");
                }
                holder.uninstallView.setOnClickListener(v -> com.zenrefen.xbcleaner.ui.softwareclean.AppListAdapter
                        .uninstall(CleanSoftwareActivity.this, appEntry.packageName));
                boolean isSystem = appEntry.isSystem;
                // GONE rather than INVISIBLE, so non-system rows keep no blank space for the hint.
                holder.systemHintView.setVisibility(isSystem ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return sortedList.size();
        }

        /**
         * Looks up each row view once, so binding does no findViewById calls.
         */
        public class AppViewHolder extends RecyclerView.ViewHolder {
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
                // An update sends this broadcast too, flagged as replacing: that app stays.
                if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)){
                    // The data URI is package:<name>, and the scheme-specific part is the package
                    // name.
                    String packageName = intent.getData().getSchemeSpecificPart();
                    // Removes the entry from the SortedList and from appList, using the appList
                    // object so the SortedList finds it by comparator and package name.
                    for (int i=0;i<appList.size();i++) {
                        SoftwareInfo appEntry = appList.get(i);
                        if(appEntry.packageName.equals(packageName)){
                            sortedList.remove(appEntry);
                            appList.remove(i);
                        }
                    }
                }
            }
        }

        /**
         * A changed sort key cannot reorder items already in a SortedList, so everything is
         * re-added under the current comparator. This also drops any search filter and shows the
         * full list.
         */
        public void setApps(List<SoftwareInfo> list) {
            // clear the sorted list before adding the new items
            sortedList.clear();
            sortedList.addAll(list);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in the adapter's constructor. shutdown lets a
        // running task finish but accepts no new ones.
        unregisterReceiver(adapter.packageRemovedReceiver);
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.uninstall_nav_menu, menu);
        MenuItem sortItem = menu.findItem(R.id.action_sort);
        // Clicks on a custom action view do not reach onOptionsItemSelected on their own, so the
        // listener forwards them with the sort item.
        sortActionView = (TextView) sortItem.getActionView();

        sortActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                AppUtils.showToast("请等待扫描完成");
                return true;
            }
            // The option order matches refreshAppInfo's modes: index 0 is size, index 1 is last
            // use.
            final String[] sortOptions = {"应用占用空间大小", "最久未使用"};

            new AlertDialog.Builder(this)
                    .setSingleChoiceItems(sortOptions, sortMode, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Each choice queues its work on the executor; the label and sortMode
                            // below update as soon as it is queued.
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
                                    UsageStatsChecker permissionChecker = new UsageStatsChecker(CleanSoftwareActivity.this);
                                    // Below 5.0, it returns before the label and sortMode update,
                                    // and the dialog stays open.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                        AppUtils.showToast("您的手机系统版本低于5.0，无法运行此功能");
                                        return;
                                    }
                                    // Without usage access, it asks for it and returns; sortMode
                                    // and the label keep their old values.
                                    if (!permissionChecker.hasUsageStatsPermission()) {
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !permissionChecker.hasUsageStatsPermission()) {
                                            new androidx.appcompat.app.AlertDialog.Builder(permissionChecker.context)
                                                    .setTitle("权限申请")
                                                    .setMessage("需要获取应用的使用记录")
                                                    .setPositiveButton("允许", new UsageAccessClickListener(permissionChecker, 0))
                                                    .create()
                                                    .show();
                                        }
                                        Log.e("TAG","未授权");
                                        return;
                                    }
                                    executor.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Queries yearly buckets from time 0 until now to
                                            // cover as much history as the system keeps.
                                            usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
                                            List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY,
                                                    0, System.currentTimeMillis());
                                            for (UsageStats usageStats : usageStatsList) {
                                                usageStatsMap.put(usageStats.getPackageName(), usageStats);
                                            }

                                            refreshAppInfo(CleanSoftwareActivity.this, appList, 1);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Scrolls to the top so the first entry in the new
                                                    // order is visible after the refill.
                                                    layoutManager.scrollToPosition(0);
                                                    adapter.setApps(appList);
                                                }
                                            });
                                        }
                                    });
                                    break;
                            }
                            // Runs right after queueing, before the task finishes, so the label
                            // can change before the list does.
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
