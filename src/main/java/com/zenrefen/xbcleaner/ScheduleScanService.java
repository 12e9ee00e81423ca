package com.zenrefen.xbcleaner;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import broadcast.LocalBroadcaster;

import com.zenrefen.xbcleaner.db.AppDatabase;
import com.zenrefen.xbcleaner.db.CleanBytesLog;

import core.AppData;
import core.CleanRecord;
import core.CleanTask;
import core.ScanBinder;
import core.ScanState;

import dao.CleanLogDao;

import dbimpl.CleanBytesLogDaoImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import listener.StorageListener;

import support.SdCardReceiver;

import util.FileUtils;

//负责后台扫描更新数据的Service
public class ScheduleScanService extends Service {
    public final ScanBinder binder = new ScanBinder(this);
    public ScheduledExecutorService scheduler;
    public AppData storageData;
    public ScanState pendingScan;

    public static final int flags;

    static {
        flags = 0;
    }

    public static void recordCleanedFile(File file, ArrayList paths) {
        boolean isFile = FileUtils.delete(file);
        if (isFile) {
            CleanRecord selfCustom;
            if ((selfCustom = (CleanRecord) AppData.pathRecords.get(file.getAbsolutePath())) != null) {
                CleanLogDao cleanLogDao = AppDatabase.getInstance().getCleanLogDao();
                CleanBytesLog cleanLog = new CleanBytesLog(
                        System.currentTimeMillis(),
                        selfCustom.size
                );
                ((CleanBytesLogDaoImpl) cleanLogDao).insert(cleanLog);
            }
        }
        if (isFile) paths.add(file.getAbsolutePath());
    }
    @Override
    public final void onCreate() {
        super.onCreate();
        storageData = App.storageData;
        storageData.listener = new StorageListener(17, this);
        //开启后台扫描线程
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new androidx.activity.d_2(29, this), 0, 1, TimeUnit.MINUTES);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.scanspeed.action.change_sdcard");
        sdCardReceiver = new SdCardReceiver(3, this);

        localBroadcastManager = LocalBroadcaster.getInstance(this);
        localBroadcastManager.register(sdCardReceiver, intentFilter);
    }





    public SdCardReceiver sdCardReceiver;
    public LocalBroadcaster localBroadcastManager;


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

    public final void runCleanAsync(Set task) {
        if (task == null) {
            return;
        }
        new Thread(new CleanTask(this, task, 1)).start();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onDestroy() {
        localBroadcastManager.unregister(sdCardReceiver);
        if (!scheduler.isShutdown()) {
            scheduler.shutdown();
        }
        super.onDestroy();
    }





    /**
     * 递归删除空目录
     */
    public final void cleanEmptyDirectories(final Iterable deleteEmptyDirList) {
        TreeSet remainingEmptyDirs = new TreeSet();
        TreeSet deletedEmptyDirs = new TreeSet();
        for (String deletedFilepath : (Iterable<String>) deleteEmptyDirList) {
            final File deletedFile = new File(deletedFilepath);
            if (!FileUtils.delete(deletedFile)) {
                continue;
            }
            scannedPaths.add(deletedFilepath);
            final File parentDir = deletedFile.getParentFile();
            if (parentDir != null) {
                final String parentDirPath = parentDir.getAbsolutePath();
                if (!TextUtils.isEmpty(parentDirPath) && parentDirPath.equals(AppData.rootDir.getAbsolutePath())) {
                    continue;
                }
                remainingEmptyDirs.add(parentDirPath);
            }
        }
        final Iterator iterator;
        for (iterator = remainingEmptyDirs.iterator(); iterator.hasNext();) {
            String remainingEmptyDirPath = (String) iterator.next();
            final File remainingFile = new File(remainingEmptyDirPath);
            if (remainingFile.exists() && remainingFile.list() != null && remainingFile.list().length == 0) {
                deletedEmptyDirs.add(remainingEmptyDirPath);
            }
        }
        if (deletedEmptyDirs.size() == 0) {
            return;
        }
        cleanEmptyDirectories(deletedEmptyDirs);
    }

    public final ArrayList scannedPaths = new ArrayList<String>();
}
