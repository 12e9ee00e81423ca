/*
 * Holds process-wide static state for storage scanning: the storage root and the paths derived
 * from it, a path-to-FileItem index, and lists of APKs and empty folders. startScan walks the
 * whole root on a background thread into local collections, then swaps them into the shared fields
 * under the class lock. The query methods filter fileIndex by file kind or by folder.
 * setStoragePath recomputes every path derived from the root, so call it before scanning another
 * volume.
 */
package app.filebrowser;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import app.filelist.FileInfoMap;
import app.cleaner.files.FileSizeEntry;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FileStore {

    /**
     * Becomes true when a startScan run has stored its results.
     */
    public static boolean storageReady;

    /**
     * Key is the absolute path. Both files and folders are stored, and a folder's length is the
     * total of all files below it.
     */
    public static FileInfoMap fileIndex = new FileInfoMap();

    public static List<String> emptyFolderPaths = new ArrayList<>();

    public static List<String> apkPaths = new ArrayList<>();

    public static Set<String> userDefinedPaths = new TreeSet<>();

    public static Set<String> pinnedPaths = new TreeSet<>();


    /**
     * Display name for the root. setStoragePath keeps this text for the primary external storage
     * and otherwise uses the folder name.
     */
    public static String rootLabel = "内部存储";
    public static File storageRoot = Environment.getExternalStorageDirectory(); // 存储根目录
    public static String storagePath = storageRoot.getAbsolutePath();
    /**
     * setStoragePath sets this to whether Android/data can be listed.
     */
    public static boolean hasAndroidData = false; //是否有Android/data权限


    public static String androidDataPath = storagePath + File.separator + "Android" + File.separator + "data";
    public static String obbPath = storagePath + File.separator + "Android" + File.separator + "obb";
    public static String appFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xbcleaner/"; // 应用目录

    public static HashMap<String, String> safTreeUris = new HashMap<>();
    public static final HashMap<String, String> pathLabels = new HashMap<>();
    /** Per-app folder grants of Android 13 and later (folder path -> tree uri), for Android/data and Android/obb. */
    public static HashMap<String, String> dataSafMap = new HashMap<>();
    public static HashMap<String, String> obbSafMap = new HashMap<>();


    public static List<String> scanRoots = new ArrayList<>();
    public static List<String> ancestorPaths = new ArrayList<>();

    static { //扫描根目录：tencent、Android/data/com.tencent、DCIM
        // Scan roots for the tencent folder, the com.tencent folder under Android/data, and DCIM.
        scanRoots.add(storagePath + File.separator + "tencent");
        scanRoots.add(androidDataPath + File.separator + "com.tencent");
        scanRoots.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
    }

    static {
        // 记录每个扫描根目录与存储根目录之间的所有上级目录
        int size = scanRoots.size();
        // Static blocks run in textual order, so scanRoots is already filled here. The roots are
        // walked from last to first.
        while (--size >= 0) {
            String path = scanRoots.get(size);
            File parent = new File(path).getParentFile();

            // Walks up from each root's parent to the storage root and records each folder in
            // between. Example: with root /storage/emulated/0 and scan root
            // .../Android/data/com.tencent, this adds .../Android/data and .../Android. A root
            // whose parent is the storage root adds nothing.
            while (!parent.getAbsolutePath().equals(storagePath)) {
                ancestorPaths.add(parent.getAbsolutePath());

                parent = parent.getParentFile();
            }
        }
    }

    /** Called on the scan's thread when a scan that startScan began has finished. */
    public static Runnable scanListener;
    /** Told the share of the scan done (0 to 100) on the main thread; the later home tab shows it. */
    public static java.util.function.IntConsumer progressListener;
    /**
     * Volatile so other threads see the flag change. It is set true before the thread starts and
     * false inside the lock after the results are swapped in.
     */
    public static volatile boolean scanning;
    /** A scan with only media access (Android 11 and later without all-files access); off unless set. */
    public static boolean limitedScanEnabled;

    public static boolean isLimitedAccess(Context context) {
        // True on Android 11 (API 30) and later when the app lacks all-files access to
        // storageRoot.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager(storageRoot);
    }

    /**
     * The later services' scan: the same index as the main screen's (sizes in length, APKs, empty
     * folders), built on one background thread without a screen.
     */
    public static void startScan() {
        // Set before the thread starts, so a caller checking right after this call sees a scan in
        // progress.
        scanning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Builds into local collections so readers of the shared ones never see a
                // half-built index. The swap below happens all at once under the class lock.
                FileInfoMap index = new FileInfoMap();
                List<String> apks = new ArrayList<>();
                List<String> emptyFolders = new ArrayList<>();
                indexTree(storageRoot, index, apks, emptyFolders);
                synchronized (FileStore.class) {
                    fileIndex.clear();
                    fileIndex.putAll(index);
                    apkPaths.clear();
                    apkPaths.addAll(apks);
                    emptyFolderPaths.clear();
                    emptyFolderPaths.addAll(emptyFolders);
                    storageReady = true;
                    scanning = false;
                }
                // Called on the background thread. A listener that updates views must post to the
                // main thread itself.
                if (scanListener != null) {
                    scanListener.run();
                }
            }
        }).start();
    }

    /**
     * Recursive depth-first walk that returns the total bytes under file. Each file and folder is
     * indexed after its children. Example: a folder with files of 10 and 20 bytes is stored with
     * length 30 and returns 30.
     */
    private static long indexTree(File file, FileInfoMap index, List<String> apks, List<String> emptyFolders) {
        long size = 0;
        String path = file.getAbsolutePath();
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // Only a folder that lists with zero children counts as empty. An unreadable folder,
            // where listFiles returns null, is neither empty nor counted toward any size.
            if (children != null && children.length == 0) {
                emptyFolders.add(path);
            }
            if (children != null) {
                for (File child : children) {
                    size += indexTree(child, index, apks, emptyFolders);
                }
            }
        } else {
            size = file.length();
            // APK paths are collected during the same walk, so no second pass is needed.
            if (AppUtils.isApk(path)) {
                apks.add(path);
            }
        }
        index.put(path, new FileItem(file.getName(), size, file.lastModified(), file.isDirectory()));
        return size;
    }

    /**
     * Returns every non-empty file (not folder) that isn't .nomedia. No size threshold or ordering is
     * applied here.
     */
    public static List<MediaItem> listLargeFiles() {
        List<MediaItem> items = new ArrayList<>();

        for (Map.Entry<String, FileItem> entry : fileIndex.entrySet()) {
            String path = entry.getKey();
            FileItem item = entry.getValue();

            if (item.isDirectory)
                continue;

            if (item.fileName.equals(".nomedia"))
                continue;

            if (item.length == 0)
                continue;

            items.add(new MediaItem(path, item.length, item.lastModified));
        }

        return items;
    }

    /**
     * 收集'cache'、日志或临时文件
     *
     * @param type 0 = cache, 1 = log, 2 = temp/tmp，其他值不过滤
     */
    public static List<FileSizeEntry> collectFilesByKind(int type) {

        List<FileSizeEntry> total = new ArrayList<>();
        List<FileSizeEntry> dirs = new LinkedList<>();
        List<FileSizeEntry> mayDeleted = new LinkedList<>();

        for (String path : fileIndex.keySet()) {
            // Only the flag for the requested type can be true, so any other type keeps every
            // path. Matching ignores case. Example: type 1 keeps "/x/App.LOG" and skips
            // "/x/log/a.txt".
            boolean notCache = type == 0 && !path.toLowerCase().contains("cache");
            boolean notLog = type == 1 && !(path.toLowerCase().endsWith("log") || path.toLowerCase().endsWith("logs"));
            boolean notTemp = type == 2 && !(path.toLowerCase().contains("temp") || path.toLowerCase().contains("tmp"));

            if ((notCache || notLog || notTemp))
                continue;

            File file = new File(path);
            // Skips entries removed from disk since the scan. The size shown still comes from the
            // index.
            if (!file.exists())
                continue;

            if (file.isDirectory())
                dirs.add(new FileSizeEntry(file, fileIndex.get(path).length));
            else
                mayDeleted.add(new FileSizeEntry(file, fileIndex.get(path).length));
        }

        // 移除已被其他目录包含的子目录
        for (FileSizeEntry dir : dirs.toArray(new FileSizeEntry[0])) {
            // Iterates over a snapshot while removing from the live list. A directory that lies
            // inside another kept directory is dropped.
            String dp = dir.file.getAbsolutePath();

            for (int i = 0; i < dirs.size(); i++) {
                String p = dirs.get(i).file.getAbsolutePath();
                // The separator suffix keeps "/a/cache2" from matching as a child of "/a/cache",
                // while "/a/cache/img" is dropped.
                if (!dp.equals(p) && p.startsWith(dp + File.separator)) {
                    dirs.remove(i);
                    i--;
                }
            }
        }

        // 文件如果在目录内，则不用再列出
        for (int i = dirs.size() - 1; i >= 0; i--) {
            String p = dirs.get(i).file.getAbsolutePath();
            for (int n = mayDeleted.size() - 1; n >= 0; n--) {
                // A file inside a kept folder is already counted in that folder's indexed size, so
                // listing it too would count it twice.
                if (mayDeleted.get(n).file.getAbsolutePath().startsWith(p + File.separator))
                    mayDeleted.remove(n);
            }
        }
        // Kept folders come before loose files in the result.
        total.addAll(dirs);
        total.addAll(mayDeleted);

        return total;
    }

    // 列出给定目录下指定类型的文件：20 音频，21 视频，22 图片，23 文档，24 压缩包，其他值不过滤
    public static List<FileSizeEntry> filterFiles(int type, List<String> paths) {

        List<FileSizeEntry> total = new ArrayList<>();
        for (String path : fileIndex.keySet())
            for (String root : paths) {
                // Plain prefix match on the path strings.
                if (path.startsWith(root)) {
                    // Each test passes when the type is not its own, so only the check for the
                    // requested type can reject. Example: type 22 with "x.jpg" passes the audio
                    // and video tests and is kept by the image test.
                    if (!(type == 20) || AppUtils.isAudio(path)) {
                        if (!(type == 21) || AppUtils.isVideo(path)) {
                            if (!(type == 22) || AppUtils.isImage(path)) {
                                if (!(type == 23) || path.endsWith(".pdf") || path.endsWith(".doc") || path.endsWith(".docx") || path.endsWith(".xls") || path.endsWith(".ppt")) {
                                    if (!(type == 24) || path.endsWith(".rar") || path.endsWith(".zip")) {

                                        // Size comes from the index, so it reflects the last scan.
                                        FileSizeEntry entry = new FileSizeEntry(new File(path), fileIndex.get(path).length);
                                        total.add(entry);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        return total;
    }


    /**
     * Every path derived from the root is rebuilt here, and static initializers do not run again.
     * fileIndex keeps the old root's entries until the next scan.
     */
    public static void setStoragePath(String path) {
        FileStore.storagePath = path;
        FileStore.storageRoot = new File(path);
        // Only the primary external storage keeps the fixed label. Any other root is labelled with
        // its folder name.
        if (FileStore.storageRoot.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
            FileStore.rootLabel = "内部存储";
        else
            FileStore.rootLabel = FileStore.storageRoot.getName();

        appFolderPath = storagePath + File.separator + "xbcleaner" + File.separator;
        FileStore.hasAndroidData = false;
        androidDataPath = storagePath + File.separator + "Android" + File.separator + "data";
        obbPath = storagePath + File.separator + "Android" + File.separator + "obb";
        // list() returns null when the folder is missing or cannot be read, so this tests whether
        // Android/data is readable.
        FileStore.hasAndroidData = new File(androidDataPath).list() != null;
    }
}
