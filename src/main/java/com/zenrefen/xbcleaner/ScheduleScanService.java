/*
 * Keeps the file index current in the background and deletes paths a bound client picks. onCreate
 * points FileStore's scan listener at a local scan_finish broadcast, schedules a scan every
 * minute, and rescans on a local change_sdcard broadcast; onDestroy removes the receiver and stops
 * the scheduler. Clients reach the service through ScanBinder and call runCleanAsync, which
 * deletes depth-first on a new thread, logs deleted files to Room, then removes folders left
 * empty.
 */
package com.zenrefen.xbcleaner;

import android.app.Service;
import android.content.Intent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrefen.xbcleaner.db.AppDatabase;
import com.zenrefen.xbcleaner.db.CleanBytesLog;
import com.zenrefen.xbcleaner.db.CleanLogDao;

import app.filebrowser.FileItem;
import app.filebrowser.FileStore;
import app.main.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

//负责后台扫描更新数据的Service
public class ScheduleScanService extends Service {
    public final ScanBinder binder = new ScanBinder(this);
    public ScheduledExecutorService scheduler;
    public Class<FileStore> storageData;

    public static final int flags;

    static {
        flags = 0;
    }

    /**
     * Adds a path only when FileUtils.deleteFile reports success. Must not run on the main thread:
     * the Room insert is synchronous, and AppDatabase is built without allowing main-thread
     * queries.
     */
    public static void recordCleanedFile(File file, ArrayList paths) {
        // Only files are logged: a folder's scanned size is the sum of the files logged before it.
        boolean wasFile = file.isFile();
        // wasFile has to be read before this call, because once the path is deleted it is no
        // longer a file.
        boolean deleted = FileUtils.deleteFile(file);
        if (deleted && wasFile) {
            FileItem indexedFile;
            // The logged size is the length held in FileStore's index from the last scan, so a
            // file the scan never indexed is deleted without a log row.
            if ((indexedFile = FileStore.fileIndex.get(file.getAbsolutePath())) != null) {
                CleanLogDao cleanLogDao = AppDatabase.getInstance().cleanBytesLogDao();
                CleanBytesLog cleanLog = new CleanBytesLog(
                        System.currentTimeMillis(),
                        indexedFile.length
                );
                cleanLogDao.insert(cleanLog);
            }
        }
        if (deleted) paths.add(file.getAbsolutePath());
    }
    @Override
    public final void onCreate() {
        super.onCreate();
        storageData = FileStore.class;
        // The lambda reads localBroadcastManager when it runs, not when it is created, so it uses
        // the instance assigned at the end of onCreate.
        FileStore.scanListener = () -> localBroadcastManager.sendBroadcast(new Intent("scan_finish"));
        //开启后台扫描线程
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first run is immediate, then one every minute on the single scheduler thread; the
        // scanning check skips a tick while a scan is still going.
        scheduler.scheduleAtFixedRate(() -> {
            if (!FileStore.scanning) {
                FileStore.startScan();
            }
        }, 0, 1, TimeUnit.MINUTES);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.scanspeed.action.change_sdcard");
        sdCardReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Another volume or new Android/data access: the index is scanned again.
                if (!FileStore.scanning) {
                    FileStore.startScan();
                }
            }
        };

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(sdCardReceiver, intentFilter);
    }





    public BroadcastReceiver sdCardReceiver;
    public LocalBroadcastManager localBroadcastManager;


    /**
     * Post-order: children are handled before the folder itself, so its contents are gone by the
     * time the folder's own deletion is tried. For a/x.txt and a/b/y.txt, one possible order is
     * y.txt, b, x.txt, a, depending on listFiles. A null from listFiles, as for a plain file, goes
     * straight to the path itself.
     */
    public static void collectRecursively(File file,ArrayList paths) {
        final File[] children = file.listFiles();
        if (children != null) {
            if (children.length == 0) {
            } else {
                for (File child : children) {
                    if (child.isDirectory()) {
                        collectRecursively(child,paths);
                    } else {
                        recordCleanedFile(child,paths);
                    }
                }
            }
        }
        recordCleanedFile(file,paths);
    }

    /**
     * Elements must be path Strings, and a null set does nothing. The work runs on a new thread,
     * so this method returns before anything is deleted.
     */
    public final void runCleanAsync(Set task) {
        if (task == null) {
            return;
        }
        new Thread(() -> {
            ArrayList<String> deleted = new ArrayList<>();
            for (Object path : task) {
                collectRecursively(new File((String) path), deleted);
            }
            cleanEmptyDirectories(deleted);
        }).start();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onDestroy() {
        localBroadcastManager.unregisterReceiver(sdCardReceiver);
        if (!scheduler.isShutdown()) {
            scheduler.shutdown();
        }
        super.onDestroy();
    }





    /**
     * 递归删除空目录
     */
    public final void cleanEmptyDirectories(final Iterable deleteEmptyDirList) {
        // Each round calls deleteFile on the given paths and gathers their parent folders; the
        // TreeSet drops duplicates. It keeps the parents that exist and list no entries, then
        // recurses on them. Example: from /root/a/b/c.txt the next round takes /root/a/b if empty,
        // then /root/a. A parent equal to FileStore.storageRoot is never gathered, so the climb
        // stops below the root.
        TreeSet parentDirs = new TreeSet();
        TreeSet emptyParentDirs = new TreeSet();
        for (String deletedFilepath : (Iterable<String>) deleteEmptyDirList) {
            final File deletedFile = new File(deletedFilepath);
            if (!FileUtils.deleteFile(deletedFile)) {
                continue;
            }
            deletedPaths.add(deletedFilepath);
            final File parentDir = deletedFile.getParentFile();
            if (parentDir != null) {
                final String parentDirPath = parentDir.getAbsolutePath();
                if (!TextUtils.isEmpty(parentDirPath) && parentDirPath.equals(FileStore.storageRoot.getAbsolutePath())) {
                    continue;
                }
                parentDirs.add(parentDirPath);
            }
        }
        final Iterator iterator;
        for (iterator = parentDirs.iterator(); iterator.hasNext();) {
            String parentPath = (String) iterator.next();
            final File parentFile = new File(parentPath);
            if (parentFile.exists() && parentFile.list() != null && parentFile.list().length == 0) {
                emptyParentDirs.add(parentPath);
            }
        }
        if (emptyParentDirs.size() == 0) {
            return;
        }
        cleanEmptyDirectories(emptyParentDirs);
    }

    /**
     * Collects every path cleanEmptyDirectories deletes. Nothing here clears it, so it keeps
     * growing while the service lives.
     */
    public final ArrayList deletedPaths = new ArrayList<String>();

    /** What a bound client gets: the service itself. */
    public static class ScanBinder extends Binder {
        public final ScheduleScanService service;

        public ScanBinder(ScheduleScanService service) {
            this.service = service;
        }
    }
}
