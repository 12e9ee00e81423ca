/*
 * Runs the app's main screen. onCreate shows one-time dialogs, mirrors a launch counter to a file
 * in public Documents, sets up navigation, checks for an upgrade, restores saved paths and SAF
 * grants, and starts a storage scan unless the launch_scan setting is off or FileStore already
 * holds results. startScan gives each of workerCount ScanThread workers its own FileInfoMap slot
 * in partialCaches, and each worker reports to resultHandler on the main thread. After workerCount
 * reports, the handler merges the maps into FileStore.fileIndex, fills folder totals with
 * computeFileSize and sets storageReady.
 */
package com.zenrefen.xbcleaner;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import app.util.AppUtils;
import app.filebrowser.AdviceToggleListener;
import app.filebrowser.DialogCancelListener;
import app.filebrowser.DialogOkListener;
import app.filebrowser.FileItem;
import app.filebrowser.FileSortActivity;
import app.filebrowser.FileStore;
import app.filebrowser.PermissionActivity;
import app.filebrowser.SettingsClickListener;
import app.filebrowser.UpdateTextRunnable;
import app.filebrowser.UpgradeCallback;
import app.filelist.FileInfoMap;
import app.main.storage.Preferences;
import app.upgrade.UpgradeService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends FileSortActivity {

    /**
     * Shared stop flag read by every worker loop and by computeFileSize; setting it false makes
     * them return early, and volatile lets the workers see the change.
     */
    public volatile boolean scanning = true;
    public AppReceiver appReceiver;
    public Thread scanThread;
    /**
     * Counted by all workers without locking, so it only paces the progress text and is not an
     * exact total.
     */
    public int visitedCount = 0;
    public long scanStartTime;

    /**
     * At least 4, so workerCount - 2 - wechatThreads in startScan leaves at least one Android/data
     * worker even when the extra thread for wechat is started.
     */
    public final int workerCount = Math.max(Runtime.getRuntime().availableProcessors(), 4);
    public static final int ZERO = 0;
    public final String launchCountFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() +
            File.separator + ".xblaunchCount";

    /**
     * One slot per ScanThread; a worker claims the next slot through startedThreads when it
     * starts, so the array length must match the number of threads startScan launches.
     */
    public FileInfoMap[] partialCaches = new FileInfoMap[workerCount];

    /**
     * Touched only in resultHandler on the main thread; the scan is complete when it reaches
     * workerCount.
     */
    public int finishedThreads;
    /**
     * Next free index in partialCaches, incremented under the activity's lock so two workers never
     * claim the same slot.
     */
    public volatile int startedThreads;

    public View loadingView;
    public TextView scanText;

    /**
     * Rebuilds FileStore.pathLabels, which maps package folders under Android/data and the obb
     * path to app labels, whenever the "obtain_all_app_path_and_name" local broadcast arrives.
     */
    public class AppReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Querying the package manager and loading labels for every launcher activity can be
            // slow, so the work runs on its own thread instead of the receiving thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Cleared first so labels of packages no longer installed do not linger;
                    // readers may briefly see a partly filled map.
                    FileStore.pathLabels.clear();
                    Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                    resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    //通过getPackageManager()的queryIntentActivities方法遍历
                    List<ResolveInfo> resolveInfoList = getPackageManager()
                            .queryIntentActivities(resolveIntent, 0);
                    PackageManager pm = getPackageManager();
                    for (int i = 0; i < resolveInfoList.size(); i++) {
                        String packageName = resolveInfoList.get(i).activityInfo.packageName;
                        String label = resolveInfoList.get(i).activityInfo.applicationInfo.loadLabel(pm).toString();
                        // Each package gets two keys with the same label, so a folder under either
                        // Android/data or the obb path can be shown by app name; an app with
                        // several launcher activities just writes the same keys again.
                        FileStore.pathLabels.put(FileStore.androidDataPath + File.separator + packageName, label);
                        FileStore.pathLabels.put(FileStore.obbPath + File.separator + packageName, label);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.e("TAG", "MainActivity");
        long currentTimeStamp = System.currentTimeMillis();
        // Past this fixed timestamp the update-required screen is opened; finish() does not end
        // this method, so the steps below still run.
        if (currentTimeStamp > 1643865532000L) {
            Intent intent = new Intent(this, OlderVersionNeedUpdateActivity.class);
            startActivity(intent);
            finish();
        }
        // Incremented on every creation of this activity, including re-creation after a
        // configuration change.
        long launchCount = Preferences.prefs.getLong("launch_count", 0) + 1;
        Preferences.prefs.edit().putLong("launch_count", launchCount).apply();
        // The first-start time is stored right after the privacy dialog is built, so the dialog
        // appears only on the first launch whatever button is pressed.
        if (Preferences.prefs.getLong("first_start_app_time", -1) == -1) {
            AlertDialog.Builder alertDialogBuilder;
            alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            alertDialogBuilder.setTitle("隐私说明");
            alertDialogBuilder.setMessage("您好。此软件本质上是本地工具，我们不搜集用户任何隐私上传到服务器，我们目前也没有集成第三方的SDK，所以请放心使用。");
            alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
            alertDialogBuilder.setPositiveButton("开始使用", null);
            alertDialogBuilder.show();
            long firstStartAppTime = System.currentTimeMillis();
            Preferences.prefs.edit().putLong("first_start_app_time", firstStartAppTime).apply();
        }

        // The counter copy in the public Documents folder is read and written only with storage
        // permission; without it the preference value alone is used.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File launchCountFile = new File(launchCountFilePath);
            if (launchCountFile.exists()) {
                try {
                    // The file holds a single number; trim drops the line break and spaces, and
                    // any read or parse failure is ignored, keeping the preference value.
                    long launchCountBackup = Long.parseLong(readTextFile(launchCountFile.getAbsolutePath()).trim());
                    // Taking the larger of the two means a counter reset in preferences is
                    // restored from the file, e.g. prefs 3 and file 40 give 40, which is then
                    // saved back.
                    launchCount = Math.max(launchCountBackup, launchCount);
                    Preferences.prefs.edit().putLong("launch_count", launchCount).apply();
                } catch (Exception ignored) {
                }

            }
            PrintWriter out;
            try {
                // The file is rewritten each launch with the merged count, so the file and
                // preferences agree afterwards.
                out = new PrintWriter(new BufferedWriter(new FileWriter(launchCountFile)));
                out.write(launchCount + "");
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        boolean goodReputation = Preferences.prefs.getBoolean("good_reputation", false);
        if (!goodReputation) {
            // The flag is set before the dialog is shown, so the rating prompt appears once, on
            // the first launch after the count passes 20, whichever button is chosen.
            if (launchCount > 20) {
                Preferences.prefs.edit().putBoolean("good_reputation", true).apply();
                AlertDialog.Builder alertDialogBuilder;
                alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                alertDialogBuilder.setTitle("好评");
                alertDialogBuilder.setMessage("应用使用得还满意吗？您愿意给我们一个好评吗");
                alertDialogBuilder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openAppPage(MainActivity.this, "com.example.xbcleaner");
                    }
                });
                alertDialogBuilder.setNegativeButton("下次吧", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialogBuilder.show();
            }
        }

        final BottomNavigationView navView = findViewById(R.id.nav_view);
        // These three destinations are treated as top-level, so the app bar shows no up arrow on
        // them.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupWithNavController(navView, navController);

        loadingView = findViewById(R.id.layout_loading);

        // The setting is stored as a string and parsed, so any value other than "true" (ignoring
        // case) turns off the scan at launch.
        String scanOnLaunch = Preferences.prefs.getString("launch_scan", "true");
        //检查是否已经储存过设备存储空间的文件信息
        if (Boolean.parseBoolean(scanOnLaunch)) {
            // storageReady stays true while the process keeps FileStore, so re-creating the
            // activity reuses the earlier scan instead of starting a new one.
            if (!FileStore.storageReady) {
                startScan();
            } else {
                loadingView.setVisibility(View.GONE);
            }
        } else {
            loadingView.setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Retrofit retrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    // 回调在主线程执行（Android 上 Retrofit 本来如此；其他 Java 主机上也一样）
                    .callbackExecutor(ContextCompat.getMainExecutor(this))
                    //设置Api路径（系统属性 xbcleaner.upgrade.base_url 可改指向，默认是下面的地址）
                    .baseUrl(System.getProperty("xbcleaner.upgrade.base_url", "https://gitee.com/example-user/version/raw/master/xbcleaner/")).build();

            // The upgrade request runs asynchronously; UpgradeCallback gets the result on the main
            // thread through the callback executor set above.
            retrofit.create(UpgradeService.class)
                    .getUpgradeInfo()
                    .enqueue(new UpgradeCallback(this));
        }

        // A non-empty bug log path means an earlier crash left a report; its text is offered for
        // copying once.
        String bugPath = Preferences.getBugLogPath();
        if (!TextUtils.isEmpty(bugPath)) {
            try {
                final String bugInfo = readTextFile(bugPath);
                if (!TextUtils.isEmpty(bugInfo)) {
                    AlertDialog.Builder alertDialogBuilder;
                    alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                    alertDialogBuilder.setTitle("检测到有发生BUG!");
                    alertDialogBuilder.setMessage("您可以报告给开发者\n" + bugInfo);
                    alertDialogBuilder.setNegativeButton("取消", null);
                    alertDialogBuilder.setPositiveButton("复制bug信息", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            //复制内容到pm上的是ClipData就是剪切板
                            ClipData mClipData = ClipData.newPlainText("BUGINFO_XBCLEANER", bugInfo);
                            //将ClipData内容放到系统剪切板里。
                            cm.setPrimaryClip(mClipData);
                            AppUtils.showToast("已复制");
                        }
                    });
                    alertDialogBuilder.setOnDismissListener(
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    // Clearing the path on any dismissal, copy or cancel, keeps
                                    // the same report from being shown on the next launch.
                                    Preferences.setBugLogPath(null);
                                }
                            }
                    );
                    alertDialogBuilder.show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //获取各个软件的应用名称
        appReceiver = new AppReceiver();
        // Registered before the broadcast is sent so this receiver gets it; it is unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(appReceiver, new IntentFilter("obtain_all_app_path_and_name"));
        LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("obtain_all_app_path_and_name"));

        // If the file is missing (for example on the first run) or cannot be read,
        // FileStore.pinnedPaths keeps its previous value. The two blocks after this follow the
        // same pattern.
        try {
            // Reads the Java-serialized pinned path set from the app's private files;
            // openFileInput throws FileNotFoundException, an IOException, when the file was never
            // written.
            ObjectInputStream reader = new ObjectInputStream(openFileInput("top_files"));
            Set<String> paths = (Set<String>) reader.readObject();
            FileStore.pinnedPaths = paths;
            for (String filePath : paths) {
            }
            reader.close();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // Restores the user's own clean-up path set, written in the same serialized form as
            // the pinned paths.
            ObjectInputStream reader = new ObjectInputStream(openFileInput("user_defined_clear_files"));
            Set<String> paths = (Set<String>) reader.readObject();
            FileStore.userDefinedPaths = paths;
            for (String filePath : paths) {
            }
            reader.close();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            ObjectInputStream reader = new ObjectInputStream(openFileInput("sd_saf_list"));
            // Restores the SAF tree map, keyed and valued by strings, from the sd_saf_list private
            // file.
            HashMap<String, String> pathNames = (HashMap<String, String>) reader.readObject();
            FileStore.safTreeUris = pathNames;
            for (String key : pathNames.keySet()) {
                String volumeName = pathNames.get(key);
            }
            reader.close();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the total byte size under file and records an entry for every file and folder it
     * visits. By the code, FileItem.length holds the byte total and FileItem.size holds
     * lastModified. A path already in infoMap is not walked again, and its stored total is
     * returned instead.
     */
    public long computeFileSize(File file, FileInfoMap infoMap) {
        // The early returns below give partial totals once scanning is cleared, so sizes from a
        // stopped scan are incomplete.
        long size = 0;
        if (!scanning) {
            return 0;
        }
        String path = file.getAbsolutePath();
        // Memo check: after a worker's breadth-first pass every file is already in the map, so a
        // file costs one lookup here.
        if (infoMap.containsKey(path)) {
            return infoMap.get(path).length;
        }
        if (file.isDirectory()) {
            // listFiles returns null for an unreadable folder; that case falls to the empty-folder
            // branch and is recorded with the folder's own length.
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (File f : listFiles) {
                    long len = computeFileSize(f, infoMap);
                    size += len;
                    // Only child folders are recorded here, by their parent; the folder passed in
                    // at the top is not, so an entry for a folder appears once its parent is
                    // walked.
                    if (f.isDirectory()) {
                        FileItem fileItem = new FileItem();
                        fileItem.length = len;
                        fileItem.fileName = f.getName();
                        fileItem.lastModified = f.lastModified();
                        fileItem.isDirectory = f.isDirectory();
                        infoMap.put(f.getAbsolutePath(), fileItem);
                    }
                }
            } else {
                //空文件夹
                size += file.length();
                FileItem fileItem = new FileItem();
                fileItem.length = size;
                fileItem.fileName = file.getName();
                fileItem.lastModified = file.lastModified();
                fileItem.isDirectory = file.isDirectory();
                infoMap.put(path, fileItem);
            }
        } else {
            //文件
            size += file.length();
            FileItem fileItem = new FileItem();
            fileItem.length = size;
            fileItem.fileName = file.getName();
            fileItem.lastModified = file.lastModified();
            fileItem.isDirectory = file.isDirectory();
            infoMap.put(path, fileItem);
        }
        return size;
    }

    /**
     * Worker that walks its given roots breadth-first, caching each file in its own FileInfoMap
     * and collecting every folder, then computes folder totals and posts one message to
     * resultHandler.
     */
    public class ScanThread extends Thread {

        public List<File> files;

        public ScanThread(List<File> files) {
            this.files = files;
        }

        @Override
        public void run() {
            super.run();
            // Folders are kept in breadth-first order, so any folder comes after its parent;
            // walking the list backwards handles deeper folders first.
            final List<File> allFolders = new ArrayList<>();

            final FileInfoMap partialCache;
            // Both the slot index and the array write happen under the lock, so each worker gets a
            // distinct partialCaches entry.
            synchronized (MainActivity.this) {
                partialCache = new FileInfoMap();
                partialCaches[startedThreads++] = partialCache;
            }

            for (File file : files) {
                if (!scanning) {
                    return;
                }
                // Roots that AppUtils.canAccess rejects are skipped whole; entries found later are
                // checked again inside the loop.
                if (AppUtils.canAccess(file)) {
                    Queue<File> queue = new LinkedList<>();
                    queue.add(file);
                    while (!queue.isEmpty() && scanning) {
                        File f = queue.poll();
                        if (!AppUtils.canAccess(f)) {
                            continue;
                        }
                        String path = f.getAbsolutePath();
                        // The progress text is refreshed about once every 300 visited entries
                        // instead of on each one, to limit work posted to the UI thread.
                        if (visitedCount % 300 == 0) {
                            runOnUiThread(new UpdateTextRunnable(MainActivity.this, path));
                            Log.e("TAGniu", "文件路径:" + path);
                        }
                        visitedCount++;
                        if (f.isDirectory()) {
                            allFolders.add(f);
                            File[] listFiles = f.listFiles();
                            if (listFiles != null && listFiles.length != 0) {
                                // Children are appended to the queue, giving a breadth-first walk
                                // that needs no recursion however deep the tree is.
                                queue.addAll(Arrays.asList(listFiles));
                            }
                        } else {
                            if (AppUtils.isApk(path)) {
                                // apkPaths is shared by all workers, so additions are made under
                                // the activity's lock.
                                synchronized (MainActivity.this) {
                                    FileStore.apkPaths.add(path);
                                }
                            }
                            // Files are cached with length and lastModified up front, so
                            // computeFileSize later reads them from the map instead of the file
                            // system.
                            partialCache.put(path, new FileItem(f.getName(), f.length(), f.lastModified(), false));
                        }
                    }
                }
            }
            // A stop request here, or in the loop below, makes the worker return without posting
            // to resultHandler, so finishedThreads does not reach workerCount for that scan.
            if (!scanning) {
                return;
            }
            // Deepest folders first: when a parent is computed, its files are already cached and
            // its child folders' own subfolders were recorded earlier, so each level costs one
            // pass over its direct children.
            for (int i = allFolders.size() - 1; i >= 0; i--) {
                File folder = allFolders.get(i);
                if (!scanning) {
                    return;
                }
                String path = folder.getAbsolutePath();
                // A folder with no entries is added to emptyFolderPaths.
                if (folder.isDirectory() && folder.list() != null && folder.list().length == 0) {
                    synchronized (MainActivity.this) {
                        FileStore.emptyFolderPaths.add(path);
                    }
                }
                computeFileSize(folder, partialCache);
            }
            // One message per worker; resultHandler counts these to detect the end of the scan.
            resultHandler.sendEmptyMessage(0);
        }
    }

    /** Prefix of the later screens' keys in the "tomato" preferences; this build has none of its own. */
    public static String keyPrefix = "";
    /** The log tag the later screens name. */
    public static final String TAG = "TAG";
    /** The later settings' "native scan" switch: Android/data listed directly instead of through a grant. */
    public static boolean nativeScanEnabled;

    /** A direct scan of Android/data works only where the folder can be listed (FileStore.hasAndroidData). */
    public static boolean isNativeScanSupported() {
        return FileStore.hasAndroidData;
    }

    /** Shizuku is running (its binder answers); no Shizuku app runs here, so this is false. */
    public static boolean isShizukuSupported() {
        return rikka.shizuku.Shizuku.pingBinder();
    }

    /** The later file manager's root mode (paths read as root); this build never runs as root. */
    public static boolean isRoot;

    /** The callback of the later home tab's permission request (requestPermission / requestManageAllPermission). */
    public PermissionActivity.PermissionCallback permissionCallback;

    /** As PermissionActivity.requestPermission: granted at once, or asked with request code 1. */
    public void requestPermission(String permission, PermissionActivity.PermissionCallback callback) {
        // Only the latest callback is kept; a second request before the first answer replaces it.
        permissionCallback = callback;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult with request code 1.
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        } else {
            callback.onGranted();
        }
    }

    /** All-files access (Android 11 and later): the system page for this app; its answer reaches the callback. */
    public void requestManageAllPermission(PermissionActivity.PermissionCallback callback) {
        permissionCallback = callback;
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        // The user's choice on the settings page is read in onActivityResult under request code 2
        // by asking the system again, since the page returns no grant result.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && permissionCallback != null) {
            // An empty result array, which the system can return when the request is interrupted,
            // counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionCallback.onGranted();
            } else {
                permissionCallback.onDenied();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && permissionCallback != null) {
            // The result code is ignored; only the current all-files access state decides which
            // callback runs.
            if (Environment.isExternalStorageManager()) {
                permissionCallback.onGranted();
            } else {
                permissionCallback.onDenied();
            }
        }
    }

    /** The storage permission the launch asks for (the later screens check it again). */
    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Joins the file's lines with the platform line separator and no trailing separator, so an
     * empty file gives an empty string; a missing file throws FileNotFoundException, an
     * IOException.
     */
    public static String readTextFile(String inputFile)
            throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(inputFile));
        StringBuilder sb = new StringBuilder();
        String line;
        boolean isFirst = true;
        String separator = System.getProperty("line.separator");
        try {
            while ((line = br.readLine()) != null) {
                if (!isFirst) sb.append(separator);
                sb.append(line);
                if (isFirst) isFirst = false;
            }
        } finally {
            // Closed in finally so the reader is released even if reading fails partway.
            br.close();
        }

        return sb.toString();
    }

    @Override
    public void onDestroy() {
        // Stops any running workers and tree walks, since the threads outlive the activity
        // otherwise.
        scanning = false;
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(appReceiver);
        super.onDestroy();
    }

    public void startScan() {
        // All shared results are reset before the new workers start, so readers never mix results
        // from two scans.
        FileStore.storageReady = false;
        FileStore.fileIndex.clear();
        FileStore.emptyFolderPaths.clear();
        FileStore.apkPaths.clear();

        // Both counters restart at zero so the slot indexes and the completion count match the
        // threads of this scan.
        startedThreads = finishedThreads = 0;
        scanning = true;

        loadingView.setVisibility(View.VISIBLE);
        Button button = findViewById(R.id.button_terminate);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping only clears the flag and hides the overlay; workers return at their
                // next check and storageReady stays false.
                scanning = false;
                loadingView.setVisibility(View.GONE);
            }
        });
        // Taps on the overlay are taken here, so the screen behind it cannot be used while the
        // scan runs.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showToast("请耐心等待扫描完成");
            }
        });
        findViewById(R.id.view_loading_background).animate().alpha(0f).setDuration(1500L).start();
        scanText = findViewById(R.id.text_scan);
        // Kept on until the scan completes; resultHandler turns it off again.
        getWindow().getDecorView().setKeepScreenOn(true);
        // Planning runs off the main thread because it queries MediaStore and lists several
        // folders before starting the workers.
        scanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                scanStartTime = System.currentTimeMillis();
                // The file count saved by the last finished scan is used when present; otherwise
                // MediaStore's row count for external files is taken.
                int size = Preferences.prefs.getInt("last_all_file_count", -1);

                if (size == -1) {
                    Uri contentUri = MediaStore.Files.getContentUri("external");
                    Cursor cursor = getContentResolver().query(contentUri, null, null, null, "bucket_id");
                    if (cursor != null) {
                        size = cursor.getCount();
                        Log.e("TAG", "总数1:" + cursor.getCount());
                        cursor.close();
                    }
                } else {
                    Log.e("TAG", "总数1:" + size);
                }
                int filePerWorker;
                Log.e("TAG", "耗时：" + (System.currentTimeMillis() - scanStartTime));
                // Used only as the initial capacity of the lists below; if no count was found, -1
                // / workerCount truncates to 0, so the capacity is never negative.
                filePerWorker = size / workerCount;
                final File storageRoot = new File(FileStore.storagePath);
                final File wechat = new File(FileStore.storagePath + "/Android/data/com.tencent.mm");
                int wechatThreads = 0;
                boolean wechatExists = wechat.exists();
                // The folder held in wechat gets a dedicated top-priority worker; its direct
                // children become that worker's roots.
                if (wechatExists) {
                    List<File> files = new ArrayList<>(filePerWorker);
                    if (wechat.listFiles() != null) {
                        files.addAll(Arrays.asList(wechat.listFiles()));
                    }
                    ScanThread wechatThread = new ScanThread(files);
                    wechatThread.setPriority(Thread.MAX_PRIORITY);
                    wechatThread.start();
                    wechatThreads++;
                }
                final File androidData = new File(FileStore.storagePath + "/Android/data");
                File[] androidDataFolders = androidData.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // The folder held in wechat is left out here since its own worker already
                        // covers it.
                        return !name.equals(wechat.getName());
                    }
                });
                //第一批
                if (androidDataFolders != null) {
                    // The remaining Android/data folders are split evenly across workerCount - 2 -
                    // wechatThreads workers, e.g. 8 workers with wechat present leave 5, and 23
                    // folders give 4 each.
                    int foldersPerWorker = androidDataFolders.length / (workerCount - 2 - wechatThreads);
                    for (int i = 0; i < workerCount - 2 - wechatThreads; i++) {
                        List<File> files = new ArrayList<>(filePerWorker);
                        // The last worker takes all remaining folders, e.g. indexes 16 to 22 for
                        // the 23-folder case, so the division remainder is not lost; with fewer
                        // folders than workers the earlier ones get none.
                        if (i == workerCount - 3 - wechatThreads) {
                            files.addAll(Arrays.asList(androidDataFolders).subList(i * foldersPerWorker, androidDataFolders.length));
                        } else {
                            files.addAll(Arrays.asList(androidDataFolders).subList(i * foldersPerWorker, i * foldersPerWorker + foldersPerWorker));
                        }
                        ScanThread scanThread = new ScanThread(files);
                        scanThread.start();
                    }
                } else {
                    // When Android/data cannot be listed the same number of empty workers is still
                    // started, so the total number of reports still equals workerCount.
                    for (int i = 0; i < workerCount - 2 - wechatThreads; i++) {
                        List<File> files = new ArrayList<>();

                        ScanThread scanThread = new ScanThread(files);
                        scanThread.start();
                    }
                }

                final File androidFolder = new File(FileStore.storagePath + "/Android");
                //第二批
                List<File> androidFiles = new ArrayList<>(filePerWorker);
                if (androidFolder.listFiles() != null) {
                    for (File androidFile : androidFolder.listFiles()) {
                        // Android/data is excluded because the workers above already cover it; the
                        // rest of Android goes to one worker.
                        if (!androidFile.getAbsolutePath().equals(androidData.getAbsolutePath())) {
                            androidFiles.add(androidFile);
                        }
                    }
                }
                ScanThread androidThread = new ScanThread(androidFiles);
                androidThread.start();

                List<File> rootFiles = new ArrayList<>(filePerWorker);
                if (storageRoot.listFiles() != null) {
                    File[] listFiles = storageRoot.listFiles();
                    for (File rootFile : listFiles) {
                        // The Android folder is left out: the workers above handle it.
                        if (!rootFile.getAbsolutePath().equals(FileStore.storagePath + "/Android")) {
                            rootFiles.add(rootFile);
                        }
                    }
                }
                // Together with androidThread this brings the started workers to wechatThreads +
                // (workerCount - 2 - wechatThreads) + 2 = workerCount, the count resultHandler
                // waits for.
                ScanThread rootThread = new ScanThread(rootFiles);
                rootThread.start();
            }
        });
        scanThread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes any notification this app posted under id 22 whenever the screen returns to the
        // foreground.
        notificationManager.cancel(22);
    }

    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper and messages are handled one at a time there.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 每个线程完成后计数，全部完成时合并partialCaches
            Log.e("TAG", "index:" + (finishedThreads));
            finishedThreads++;
            if (FileStore.progressListener != null) {
                // Progress in percent from finished workers, e.g. 3 of 8 gives 3 * 100 / 8 = 37
                // with integer division.
                FileStore.progressListener.accept(finishedThreads * 100 / workerCount);
            }
            if (finishedThreads == workerCount) {
                Log.e("TAG", "扫描结束");
                // Only the slots actually claimed are merged, and each is nulled so its map can be
                // freed once its entries are in fileIndex.
                for (int i = 0; i < startedThreads; i++) {
                    FileInfoMap partialCache = partialCaches[i];
                    FileStore.fileIndex.putAll(partialCache);
                    partialCaches[i] = null;
                }
                // Run on the merged index to record folders no worker recorded, such as the
                // top-level roots handed to each worker; cached entries make this mostly lookups.
                computeFileSize(FileStore.storageRoot, FileStore.fileIndex);
                int size = FileStore.fileIndex.size();
                // Saved so the next scan can size its lists without querying MediaStore.
                Preferences.prefs.edit().putInt("last_all_file_count", size).apply();
                // Already on the main thread here, so this runnable runs at once, before
                // handleMessage returns.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileStore.storageReady = true;
                        loadingView.setVisibility(View.GONE);
                        getWindow().getDecorView().setKeepScreenOn(false);
                        AppUtils.showToast("文件扫描完成");
                        LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("scan_finish"));
                        // The listener list is copied first so a listener that removes itself
                        // while running does not disturb the iteration.
                        for (Runnable listener : new ArrayList<>(scanCompletedListeners)) {
                            listener.run();
                        }
                        // The clean-up advice dialog is shown after each scan until the checkbox
                        // in its view turns it off through AdviceToggleListener.
                        boolean showCleanAdvice = Preferences.prefs.getBoolean("show_clean_advice", true);
                        if (showCleanAdvice) {
                            View view = LayoutInflater.from(MainActivity.this)
                                    .inflate(R.layout.view_not_notify, null);

                            CheckBox checkBox = view.findViewById(R.id.checkbox);

                            checkBox.setOnCheckedChangeListener(new AdviceToggleListener(MainActivity.this));

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                            alertDialogBuilder.setTitle("清理建议");
                            alertDialogBuilder.setMessage("此软件并没有索取任何特殊的权限，无论您删什么文件都不会影响到手机系统的运行，因为一些重要的文件都索引不到何谈破坏性，您唯一需要考虑的是那个文件对您来说是否重要，如果重要就留着，不重要甚至不知道有啥用从何来那就可以删");
                            alertDialogBuilder.setView(view);
                            alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
                            alertDialogBuilder.show();
                        } else {
                            // Once advice is off, a one-time prompt suggests scanning on demand
                            // instead of at launch; with launch scanning already off the prompt is
                            // marked shown without appearing.
                            boolean scanDialogShown = Preferences.prefs.getBoolean("show_once_scan_set_dialog", false);
                            if (!scanDialogShown) {
                                String scanOnLaunch = Preferences.prefs.getString("launch_scan", "true");
                                if (Boolean.parseBoolean(scanOnLaunch)) {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                                    alertDialogBuilder.setTitle("提示");
                                    alertDialogBuilder.setMessage("除了每次启动时扫描，您也可以去设置页面选择需要时再扫描");
                                    alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogOkListener(MainActivity.this));
                                    alertDialogBuilder.setOnCancelListener(new DialogCancelListener(MainActivity.this));
                                    alertDialogBuilder.setPositiveButton("前往设置页面", new SettingsClickListener(MainActivity.this));
                                    alertDialogBuilder.show();
                                } else {
                                    Preferences.setSettingsPromptShown(true);
                                }
                            }
                        }
                        // Elapsed time is rounded up to whole seconds, e.g. 12.3 s shows as 13.
                        AppUtils.showToast("耗时：" + (int) Math.ceil((System.currentTimeMillis() - scanStartTime) * 1.0f / 1000) + "秒");
                    }
                });
            }
        }
    };
}
