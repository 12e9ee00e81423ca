/*
 * Lists the device's launchable apps, other than this one, and lets the user sort, search and
 * uninstall them. onCreate collects the apps on a single-thread executor and sizes them with
 * sortBy. It then hands appList to AppAdapter on the UI thread, whose SortedList orders rows
 * through the activity's current comparator field. The sort dialog reruns sortBy on the same
 * executor, so a re-sort queues behind the load; sortBy sets sortValue, description and
 * comparator, and setItems afterwards re-inserts every item in the new order. Search text filters
 * appList into the SortedList, and a package-removed receiver registered by the adapter drops
 * uninstalled apps until onDestroy unregisters it.
 */
package com.zenrefen.xbcleaner.ui.spacefragment.cleansoftwareactivity;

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
import android.os.Environment;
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

import com.zenrefen.xbcleaner.R;

import app.filebrowser.ThemedActivity;
import app.filebrowser.FileStore;
import app.main.storage.UsageStatsChecker;
import app.main.storage.UsageAccessClickListener;
import app.main.storage.ListRemover;
import app.space.cleansoftware.SoftwareInfo;
import app.space.cleansoftware.ShowProgressTask;
import app.space.cleansoftware.HideProgressTask;
import app.space.cleansoftware.ShowProgressTaskAlt;
import app.space.cleansoftware.HideProgressTaskAlt;
import app.space.cleansoftware.LaunchAppListener;
import app.space.cleansoftware.ExtractApkListener;
import app.space.cleansoftware.UninstallListener;

import app.util.AppUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CleanSoftwareActivity extends ThemedActivity {

    public LinearLayoutManager layoutManager;
    public AppAdapter adapter;
    public EditText searchEdit;

    /**
     * Index of the checked option in the sort dialog: 0 is size and 1 is last use, the same values
     * sortBy accepts as which.
     */
    public int sortChoice=DEFAULT_POSITION;
    public TextView sortView;

    public LinearLayout loadingLayout;
    public View progressView;
    public UsageStatsManager usageStatsManager;
    /**
     * Latest UsageStats per package name, filled on the executor before a last-used sort; a later
     * entry for the same package overwrites an earlier one.
     */
    public HashMap<String, UsageStats> usageStats=new HashMap<>();
    /**
     * Single thread, so the initial scan and each re-sort run one at a time, in the order they
     * were submitted.
     */
    public ExecutorService executor;

    /**
     * Full unfiltered app list; search results and re-sorts are built from it, while the adapter's
     * SortedList holds only the rows shown.
     */
    public List<SoftwareInfo> appList=new ArrayList<>();

    /**
     * Largest sortValue first: values 300 and 100 give 300 then 100.
     */
    public static class SizeDescendingComparator implements Comparator<SoftwareInfo> {
        @Override
        public int compare(SoftwareInfo lhs, SoftwareInfo rhs) {

            return Long.compare(rhs.sortValue, lhs.sortValue);
        }
    }
    /**
     * Smallest sortValue first; used for last-used time, so an app with sortValue 0 (no usage
     * record) lands ahead of one last used at any positive time.
     */
    public static class SizeAscendingComparator implements Comparator<SoftwareInfo> {
        @Override
        public int compare(SoftwareInfo o1, SoftwareInfo o2) {

            return Long.compare(o1.sortValue, o2.sortValue);
        }
    }

    public final SizeDescendingComparator sizeDescending=new SizeDescendingComparator();
    public final SizeAscendingComparator sizeAscending=new SizeAscendingComparator();
    /**
     * The SortedList reads this on every compare, so a new value only changes the order once items
     * are re-added, which is why each sort is followed by setItems.
     */
    public Comparator<SoftwareInfo> comparator=sizeDescending;

    /**
     * Set on the UI thread once the first list is shown; until then search edits do nothing and
     * the sort menu only shows a wait toast.
     */
    public boolean loaded=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_software);

        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created before the load task below is submitted; onDestroy shuts it down.
        executor = Executors.newSingleThreadExecutor();

        RecyclerView recyclerView = findViewById(R.id.recycler_view_app_list);
        adapter = new AppAdapter();
        layoutManager=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        loadingLayout=findViewById(R.id.layout_loading);
        progressView=findViewById(R.id.progress_bar);

        // Package queries and size walks run off the UI thread; only view updates are posted back
        // with runOnUiThread.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                //获取所有已安装应用的包名和应用名
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                // Only activities answering MAIN with the LAUNCHER category are returned, so each
                // result becomes one SoftwareInfo and apps without a launcher entry are not
                // listed.
                List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent, 0);
                PackageManager pm = getPackageManager();
                for (int i = 0; i < resolveInfoList.size(); i++) {

                    //若包名为自己跳过
                    if(resolveInfoList.get(i).activityInfo.packageName.equals(getPackageName())){
                        // Removing an entry shifts later entries down, so i steps back to examine
                        // the entry that moved into slot i.
                        resolveInfoList.remove(i);
                        i--;
                        continue;
                    }

                    String appName=resolveInfoList.get(i).activityInfo.applicationInfo.loadLabel(pm).toString();
                    String packageName=resolveInfoList.get(i).activityInfo.packageName;
                    Drawable icon=null;
                    try {
                        // On NameNotFoundException the icon stays null and the row shows no image.
                        icon=getPackageManager().getApplicationIcon(packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // FLAG_SYSTEM drives the system hint shown in each row.
                    boolean isSystem=(resolveInfoList.get(i).activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

                    SoftwareInfo softwareInfo=new SoftwareInfo(appName, packageName, icon, isSystem);

                    appList.add(softwareInfo);
                    Log.e("TAG", "添加："+appName);
                }

                Log.e("TAG", "结束");
                // Runs on this worker thread, so sizes are computed before the list is first
                // shown, with default choice 0 ordering the largest first.
                sortBy(CleanSoftwareActivity.this, appList, DEFAULT_POSITION);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        // setItems clears and re-adds, so the SortedList orders appList with the
                        // comparator sortBy just set.
                        adapter.setItems(appList);
                        loaded=true;
                    }
                });

            }
        });

        searchEdit=findViewById(R.id.edit_search_app);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ignored until the scan finishes, while appList is still being filled on the
                // executor.
                if(!loaded){
                    return;
                }
                List<SoftwareInfo> filterList = new ArrayList<>();
                for(SoftwareInfo app: appList){
                    // Case-insensitive substring match on the app name; an empty query matches
                    // every app, which restores the full list.
                    if(app.name.toLowerCase().contains(s.toString().toLowerCase())){
                        filterList.add(app);
                    }
                }
                layoutManager.scrollToPosition(0);

                // Hands over the matching subset; the adapter removes rows not in it and adds the
                // rest.
                adapter.removeItemsWithAnimation(filterList);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.uninstall_nav_menu, menu);
        MenuItem sortItem=menu.findItem(R.id.action_sort);
        // The item's action view is a TextView that takes the click itself, so the click is
        // forwarded here to open the same sort dialog.
        sortView=(TextView)sortItem.getActionView();
        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(sortItem);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            finish();
            return true;
        }else if(item.getItemId()==R.id.action_sort){
            // Until loaded, appList is incomplete, so only a wait toast is shown.
            if(!loaded){
                AppUtils.showToast("请等待扫描完成");
                return true;
            }

            // The option index is passed to sortBy as which: 0 sorts by size descending, 1 by last
            // use ascending.
            String[] sortOptions=new String[]{"应用占用空间大小", "最久未使用"};

            new AlertDialog.Builder(this)
                    .setSingleChoiceItems(sortOptions, sortChoice, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which==0) {
                                // Re-sorting is queued on the executor because size calculation
                                // can walk whole directory trees.
                                executor.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        sortBy(CleanSoftwareActivity.this, appList, 0);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.setItems(appList);
                                            }
                                        });
                                    }
                                });
                            }else if(which==1){
                                UsageStatsChecker checker=new UsageStatsChecker(CleanSoftwareActivity.this);
                                // UsageStatsManager needs API 21; older systems get a toast and
                                // the handler returns with the dialog still open.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                    // Without usage access the user is prompted, and the handler
                                    // returns before the label, choice and dismiss steps below,
                                    // leaving the dialog open.
                                    if (!checker.hasUsageStatsPermission()) {
                                        // 请求使用记录访问权限
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !checker.hasUsageStatsPermission()) {
                                            new androidx.appcompat.app.AlertDialog.Builder(checker.context)
                                                    .setTitle("权限申请")
                                                    .setMessage("需要获取应用的使用记录")
                                                    .setPositiveButton("允许", new UsageAccessClickListener(checker, 0))
                                                    .create()
                                                    .show();
                                        }
                                        Log.e("TAG", "未授权");
                                        return;
                                    }
                                }else {
                                    AppUtils.showToast("您的手机系统版本低于5.0，无法运行此功能");
                                    return;
                                }

                                executor.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                            usageStatsManager=(UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                                            // Yearly buckets from time 0 to now span all the
                                            // history the system keeps; each entry is stored under
                                            // its package name.
                                            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, 0,  System.currentTimeMillis());
                                            for (UsageStats stat : stats) {
                                                usageStats.put(stat.getPackageName(),stat);
                                            }

                                            // Sorting happens after usageStats is filled, since
                                            // sortBy reads that map.
                                            sortBy(CleanSoftwareActivity.this, appList, 1);

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                        layoutManager.scrollToPosition(0);

                                                        adapter.setItems(appList);
                                                }
                                            });
                                    }
                                });
                            }
                            // Reached only when the choice went ahead: the label shows the chosen
                            // option, and the dialog preselects it next time.
                            sortView.setText(sortOptions[which]);
                            sortChoice =which;
                            dialog.dismiss();
                        }
                    })
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first clears a non-empty search, which the watcher turns back into the full list;
        // only an empty search leaves the screen.
        if(!TextUtils.isEmpty(searchEdit.getText().toString())){
            searchEdit.setText("");
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in the AppAdapter constructor; shutdown lets a queued sort
        // finish but accepts no new tasks.
        unregisterReceiver(adapter.packageRemovedReceiver);
        executor.shutdown();
        super.onDestroy();
    }

    public static final int DEFAULT_POSITION=0;

    /**
     * Fills sortValue and description for every app and sets the matching comparator. It runs on
     * the executor and only posts progress show and hide to the UI thread. It does not reorder
     * appList; the caller re-adds the items to the adapter for that.
     */
    public static void sortBy(CleanSoftwareActivity activity, List<SoftwareInfo> appList, int which){
        switch (which) {
            case 0:
                Log.e("TAG", "0000000000");
                activity.runOnUiThread(new ShowProgressTask(activity));
                for (SoftwareInfo softwareInfo : appList) {
                    long totalSize = 0;
                    // When the storage root is primary external storage, the APK length is added
                    // to the data and obb sizes, e.g. a 40 MB APK and 10 MB of folders give about
                    // 50 MB. Otherwise only the folders count, which is why the description calls
                    // it a minimum.
                    if(FileStore.storagePath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        String packageName=softwareInfo.packageName;
                        long apkSize = 0;
                        try {
                            // sourceDir is the installed APK path; if the package is not found,
                            // apkSize stays 0.
                            apkSize = new File(activity.getPackageManager().getApplicationInfo(packageName,0).sourceDir).length();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        totalSize+=apkSize;
                        totalSize += activity.calculateAppSize(softwareInfo.packageName);
                    }else {
                        totalSize += activity.calculateAppSize(softwareInfo.packageName);
                    }
                    softwareInfo.sortValue=totalSize;
                    softwareInfo.description="至少占用了"+AppUtils.formatSize(totalSize)+"空间";
                }
                activity.comparator=activity.sizeDescending;
                activity.runOnUiThread(new HideProgressTask(activity));
                break;
            case 1:
                Log.e("TAG", "111111111");
                // Below API 21 it returns without touching any item or the comparator.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
                    return;
                }
                activity.runOnUiThread(new ShowProgressTaskAlt(activity));
                for (SoftwareInfo softwareInfo : appList) {
                    long lastTimeUsed = 0;
                    // Apps with no usage record get sortValue 0 and sort first in ascending order;
                    // times 0, 1000 and 5000 show in that order.
                    if(activity.usageStats.containsKey(softwareInfo.packageName)) {
                        lastTimeUsed = activity.usageStats.get(softwareInfo.packageName).getLastTimeUsed();
                        softwareInfo.sortValue=lastTimeUsed;
                        // formatSameDayTime prints only the time when lastTimeUsed falls on today,
                        // and the date otherwise.
                        softwareInfo.description =(String)DateUtils.formatSameDayTime(lastTimeUsed,
                                System.currentTimeMillis(),
                                DateFormat.MEDIUM,
                                DateFormat.MEDIUM);
                    }else {
                        softwareInfo.sortValue=0;
                        softwareInfo.description="未查出使用时间";
                    }
                }
                activity.comparator=activity.sizeAscending;
                activity.runOnUiThread(new HideProgressTaskAlt(activity));
                break;
        }

    }

    /**
     * Sums the app's folders under the Android data and obb roots. When FileStore.storageReady is
     * true, the sizes come from FileStore.fileIndex without touching the disk, and a path missing
     * from the index adds 0. Otherwise both directories are walked on disk.
     */
    public final long calculateAppSize(String packageName){
        String dataPath=FileStore.androidDataPath+File.separator+packageName;
        String obbPath=FileStore.obbPath+File.separator+packageName;

        long size = 0;
        if(FileStore.storageReady) {
            if (FileStore.fileIndex.containsKey(dataPath)) {
                size += FileStore.fileIndex.get(dataPath).length;
            }
            if (FileStore.fileIndex.containsKey(obbPath)) {
                size += FileStore.fileIndex.get(obbPath).length;
            }
            return size;
        }else {
            File dataDir=new File(dataPath);
            File obbDir=new File(obbPath);

            return folderSize(dataDir) + folderSize(obbDir);
        }
    }

    public final long folderSize(File file) {
        long size = 0;
        // listFiles gives null for a missing or unreadable directory, so an absent folder counts
        // as 0.
        File[] files = file.listFiles();
        if(files==null || files.length==0){
            return size;
        }
        for (File child : files) {
            if (child.isFile()) {
                size = size + child.length();
            } else {
                // Directories recurse; a tree with files of 3 and 4 bytes plus a subfolder holding
                // 5 bytes totals 12.
                size = size + folderSize(child);
            }
        }
        return size;
    }

    /**
     * Shows apps through a SortedList ordered by the activity's comparator, and owns the receiver
     * that drops uninstalled apps.
     */
    public class AppAdapter extends RecyclerView.Adapter{
        public final CleanSoftwareActivity activity = CleanSoftwareActivity.this;
        public SortedList<SoftwareInfo> sortedList;
        public final PackageRemovedReceiver packageRemovedReceiver = new PackageRemovedReceiver();

        public class PackageRemovedReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                // An update sends this broadcast too, flagged as replacing: that app stays.
                if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)){
                    // 从intent里面的Data字段获取卸载程序的包名

                    String packageName= intent.getData().getSchemeSpecificPart();

                    // Both leftover folder paths of the removed package are passed together to
                    // ListRemover's shared instance.
                    ArrayList<String> removedAppPathList=new ArrayList<>();
                    removedAppPathList.add(FileStore.androidDataPath+File.separator+packageName);
                    removedAppPathList.add(FileStore.obbPath+File.separator+packageName);
                    ListRemover.Holder.INSTANCE.removePaths(removedAppPathList);

                    // Matches are removed from the shown SortedList and from appList, and i steps
                    // back so the entry that moved into slot i is not skipped.
                    for (int i = 0; i < appList.size(); i++) {
                        SoftwareInfo softwareInfo = appList.get(i);
                        if(softwareInfo.packageName.equals(packageName)){
                            sortedList.remove(softwareInfo);
                            appList.remove(i);
                            i--;
                        }
                    }

                }

            }
        }

        public AppAdapter(){
            super();

            // The callback forwards each SortedList change to the matching RecyclerView notify
            // call, so inserts, moves and removals animate.
            sortedList=new SortedList<SoftwareInfo>(SoftwareInfo.class, new SortedList.Callback<SoftwareInfo>() {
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
                public int compare(SoftwareInfo o1, SoftwareInfo o2) {
                    // Delegates to the activity's current comparator, so items with equal
                    // sortValue compare as equal.
                    return comparator.compare(o1, o2);
                }

                @Override
                public boolean areContentsTheSame(SoftwareInfo oldItem, SoftwareInfo newItem) {
                    return oldItem.name.equals(newItem.name);
                }

                @Override
                public boolean areItemsTheSame(SoftwareInfo item1, SoftwareInfo item2) {
                    return item1.packageName.equals(item2.packageName);
                }

                @Override
                public void onChanged(int position, int count) {
                    notifyItemRangeChanged(position, count, null);
                }
            });

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addDataScheme("package");
            // Registered as soon as the adapter is built; the package data scheme is needed for
            // package broadcasts to match the filter.
            registerReceiver(packageRemovedReceiver, intentFilter);
        }

        public void setItems(List<SoftwareInfo> list){
            // Clearing first means every item is inserted again under the current comparator.
            sortedList.clear();
            sortedList.addAll(list);
        }

        void removeItemsWithAnimation(List<SoftwareInfo> list){
            // Batching merges the removals and additions below into fewer notify calls.
            sortedList.beginBatchedUpdates();
            // 移除不在筛选结果中的条目 (looked up as objects: apps of equal size compare as equal)
            for (int i = sortedList.size()-1; i >= 0; i--) {
                // Walking from the end keeps the indices not yet visited valid while items are
                // removed.
                final SoftwareInfo model = sortedList.get(i);
                if (!list.contains(model)) {
                    sortedList.remove(model);
                }
            }
            // Adds the filtered items, bringing back rows that an earlier query hid.
            sortedList.addAll(list);
            sortedList.endBatchedUpdates();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_usage_stats, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;

            SoftwareInfo softwareInfo = sortedList.get(position);

            if (softwareInfo != null) {
                // A click launches the app and a long click extracts its APK, each through a
                // listener given this adapter and the item.
                viewHolder.itemView.setOnClickListener(new LaunchAppListener(this,softwareInfo));
                viewHolder.itemView.setOnLongClickListener(new ExtractApkListener(this, softwareInfo));
                viewHolder.logoView.setImageDrawable(softwareInfo.icon);
                viewHolder.nameView.setText(softwareInfo.name);
                String description=softwareInfo.description;
                // Recycled views keep their old text, so an empty description is cleared
                // explicitly.
                if(!TextUtils.isEmpty(description)){
                    viewHolder.descView.setText(description);
                }else {
                    viewHolder.descView.setText("");
                }

                viewHolder.uninstallView.setOnClickListener(new UninstallListener(this, softwareInfo));

                boolean isSystem=softwareInfo.isSystem;
                // The hint shows only for apps flagged as system apps.
                viewHolder.systemHintView.setVisibility(isSystem? View.VISIBLE : View.GONE);

            }
        }

        @Override
        public int getItemCount() {
            return sortedList.size();
        }

        /**
         * Holds the row views found once per inflated row, so binding does not search the layout
         * again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            public TextView nameView;
            public TextView descView;
            public TextView uninstallView;
            public ImageView logoView;
            public TextView systemHintView;

            public ViewHolder(View view){
                super(view);

                nameView = view.findViewById(R.id.package_name);
                descView = view.findViewById(R.id.text_des_msg);
                uninstallView = view.findViewById(R.id.text_uninstall);
                logoView = view.findViewById(R.id.image_logo);
                systemHintView=view.findViewById(R.id.text_system_hint);
            }
        }
    }
}
