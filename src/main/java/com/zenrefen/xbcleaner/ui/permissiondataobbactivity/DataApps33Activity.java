package com.zenrefen.xbcleaner.ui.permissiondataobbactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.App;
import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.filebrowser.FileStore;
import app.filebrowser.ThemedActivity;
import app.util.AppUtils;

public class DataApps33Activity extends ThemedActivity {
    public CopyOnWriteArrayList<AppEntry> appList;
    public AppListAdapter adapter;
    public ExecutorService executor;
    public final AtomicInteger counter = new AtomicInteger(0);
    public TextView manualOperationText;
    public TextView autoOperationText;
    public TextView autoOperation2Text;
    public OperationClickListener autoClickListener;

    public CheckBox selectAllCheckBox;

    public PackageManager packageManager;
    public boolean authInProgress;
    public boolean isDataMode;

    public boolean sdCardChanged = false;

    public DataApps33Activity() {
        super(0);
    }

    public static void loadAppList(DataApps33Activity activity, List<ResolveInfo> packageInfoList) {
        for (int i = 0; i < packageInfoList.size(); i++) {
            if (!packageInfoList.get(i).activityInfo.packageName.equals(activity.getPackageName())) {
                String name = packageInfoList.get(i).activityInfo.applicationInfo.loadLabel(activity.packageManager).toString();
                String packageName = packageInfoList.get(i).activityInfo.packageName;

                Drawable icon;
                try {
                    icon = activity.getPackageManager().getApplicationIcon(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    icon = null;
                }

                AppEntry entry = new AppEntry(icon, name, packageName);

                activity.appList.add(entry);
            }
        }
    }

    public static final int defaultFlags = 0;

    // 加载应用应用列表
    private static class LoadAppsTask implements Runnable {
        private final int totalTask;
        private final int chunkSize;
        private final DataApps33Activity activity;

        public LoadAppsTask(int chunkSize, int totalTask, DataApps33Activity activity) {
            this.chunkSize = chunkSize;
            this.totalTask = totalTask;
            this.activity = activity;
        }

        @Override
        public void run() {
            int currentCount = activity.counter.incrementAndGet();
            if (currentCount <= totalTask) {
                PackageManager pm = activity.getPackageManager();// 拿到包管理器
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                final List<ResolveInfo> packageInfoList = pm.queryIntentActivities(intent, defaultFlags);

                int totalSize = packageInfoList.size();
                int start = 0;
                int end = Math.min(start + chunkSize, totalSize);

                while (start < totalSize) {
                    DataApps33Activity.loadAppList(activity, packageInfoList.subList(start, end));
                    start = end;
                    end = Math.min(start + chunkSize, totalSize);
                }

                activity.runOnUiThread(() -> activity.adapter.refreshData(activity.appList, 0));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_apps33);
        AuthDOAccessibilityService.autoAuthEnabled = true;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        isDataMode = getIntent().getBooleanExtra("isData", false);
        boolean isObb = getIntent().getBooleanExtra("isObb", false);
        if (isDataMode) {
            getSupportActionBar().setTitle("授予data访问权限");
        } else if (isObb) {
            getSupportActionBar().setTitle("授予obb访问权限");
        }

        packageManager = getPackageManager();
        RecyclerView recyclerView = findViewById(R.id.recycler_view_app_list);
        adapter = new AppListAdapter(this, isDataMode);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setNestedScrollingEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        manualOperationText = findViewById(R.id.text_manual_operation);
        manualOperationText.setOnClickListener(new OperationClickListener(this, 0));

        autoOperationText = findViewById(R.id.text_auto_operation);
        autoOperation2Text = findViewById(R.id.text_auto_operation2);

        autoClickListener = new OperationClickListener(this, 1);
        autoOperationText.setOnClickListener(autoClickListener);
        autoOperation2Text.setOnClickListener(autoClickListener);

        // 执行多线程加载应用列表
        appList = new CopyOnWriteArrayList<>();
        int processors = Runtime.getRuntime().availableProcessors();
        executor = Executors.newFixedThreadPool(processors);
        executor.submit(new LoadAppsTask(processors, 3, this));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.data_app_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.action_check);
        selectAllCheckBox = (CheckBox) menuItem.getActionView();
        selectAllCheckBox.setChecked(true);

        selectAllCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            for (AppEntry entry : appList) {
                entry.selected = isChecked;
            }
            adapter.notifyDataSetChanged();
        });

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            File appDir;
            if (isDataMode) {
                appDir = new File(FileStore.androidDataPath + File.separator + AppListAdapter.packageName);
            } else {
                appDir = new File(FileStore.obbPath + File.separator + AppListAdapter.packageName);
            }

            if (App.appContext == null) {
                throw new IllegalMonitorStateException("SAFHelper 需要先初始化");
            }

            boolean authSuccess = false;
            Uri uri = data.getData();
            App.appContext.getContentResolver().takePersistableUriPermission(uri,
                    data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            DocumentFile documentFile = DocumentFile.fromTreeUri(App.appContext, uri);
            Log.e("TAGH", "documentFile：" + documentFile.toString());
            // 所选目录须与该应用的目录同名
            if (documentFile.getName().equals(appDir.getName())) {
                if (appDir.getAbsolutePath().startsWith(FileStore.androidDataPath)) {
                    FileStore.dataSafMap.put(appDir.getAbsolutePath(), data.getData().toString());
                    try (ObjectOutputStream oos = new ObjectOutputStream(App.appContext.openFileOutput("d_below_sd_saf_list", Context.MODE_PRIVATE))) {
                        oos.writeObject(FileStore.dataSafMap);
                    } catch (Throwable ignored) {
                        // 保存失败不影响本次授权结果
                    }
                    authSuccess = true;
                } else if (appDir.getAbsolutePath().startsWith(FileStore.obbPath)) {
                    FileStore.obbSafMap.put(appDir.getAbsolutePath(), data.getData().toString());
                    try (ObjectOutputStream oos = new ObjectOutputStream(App.appContext.openFileOutput("o_below_sd_saf_list", Context.MODE_PRIVATE))) {
                        oos.writeObject(FileStore.obbSafMap);
                    } catch (Throwable ignored) {
                        // 保存失败不影响本次授权结果
                    }
                    authSuccess = true;
                }
            }

            if (authSuccess || authInProgress) {
                if (AppListAdapter.selectedPosition != -1) {
                    appList.remove(AppListAdapter.selectedPosition);
                    adapter.notifyItemRemoved(AppListAdapter.selectedPosition);
                    reloadApps();
                }
            }

            // 一次性授权
            if (authInProgress) {
                authNextApp();
            } else {
                AppUtils.showToast(authSuccess ? "授予成功" : "路径选择错误，请选择存储卡的根路径");
            }

            if (authSuccess) {
                sdCardChanged = true;
            }
        }
    }

    public final void authNextApp() {
        for (int i = 0; i < appList.size(); i++) {
            AppEntry entry = appList.get(i);
            if (entry.selected) {
                adapter.startAuth(i, entry);
                return;
            }
        }
        authInProgress = false;
        AppUtils.showToast("授权完成");
    }

    public final void reloadApps() {
        new Thread(new ReloadTask(this)).start();
    }

    @Override
    public final void onDestroy() {
        AuthDOAccessibilityService.autoAuthEnabled = false;

        if (sdCardChanged) {
            Intent updateIntent = new Intent("com.example.scanspeed.action.change_sdcard");
            LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
        }

        super.onDestroy();
    }

    private static class ReloadTask implements Runnable {
        private final DataApps33Activity activity;

        ReloadTask(DataApps33Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(intent, defaultFlags);
            activity.runOnUiThread(() -> {
                activity.appList = new CopyOnWriteArrayList<>();
                loadAppList(activity, resolveInfos);
                activity.adapter.refreshData(activity.appList, 0);
            });
        }
    }
}
