package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.zenrefen.xbcleaner.App;
import com.zenrefen.xbcleaner.ImagePreviewActivity;

import app.filebrowser.FileItem;
import app.filebrowser.FileStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's static helpers: toasts, size text, file kinds, copies, the scan index and a few
 * intents.
 */
public class AppUtils {

    /**
     * The suffixes include the dot, so a name ending in "notjpg" does not match; they are lower
     * case because hasExtension lowers the path before comparing.
     */
    private static final String[] IMAGES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".heic"};
    private static final String[] VIDEOS = {".mp4", ".3gp", ".mkv", ".avi", ".mov", ".wmv", ".flv", ".rmvb", ".ts", ".m4v"};
    private static final String[] AUDIOS = {".mp3", ".wav", ".aac", ".amr", ".flac", ".ogg", ".m4a", ".wma", ".ape", ".mid"};

    /** Shows a short toast; it may be called from any thread. */
    public static void showToast(final String text) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.appContext, text, Toast.LENGTH_SHORT).show();
            }
        };
        // Toast must be shown on the main thread, so from any other thread it is posted and shows
        // after this call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else new Handler(Looper.getMainLooper()).post(show);
    }

    /**
     * Divides by 1024 until the value is below 1024 or the unit reaches TB: 1536 gives 1.50KB,
     * 1023 gives 1023B without decimals, and 2^51 bytes stays in TB as 2048.00TB. Negative sizes
     * never enter the loop and print as plain bytes, and Locale.US keeps the decimal point a dot.
     */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + "B" : String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * Matches by suffix only, ignoring case, and returns at the first matching extension; a folder
     * named like a picture matches as well.
     */
    private static boolean hasExtension(String path, String[] extensions) {
        String lower = path.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (lower.endsWith(extension)) return true;
        }
        return false;
    }

    public static boolean isImage(String path) {
        return hasExtension(path, IMAGES);
    }

    public static boolean isVideo(String path) {
        return hasExtension(path, VIDEOS);
    }

    public static boolean isAudio(String path) {
        return hasExtension(path, AUDIOS);
    }

    /** An installation package: the scan lists these in FileStore.apkPaths. */
    public static boolean isApk(String path) {
        return path.toLowerCase(Locale.ROOT).endsWith(".apk");
    }

    /** A folder that can be listed, or a file that can be read. */
    public static boolean canAccess(File file) {
        // A directory whose list() is null cannot be read, so it counts as inaccessible; an empty
        // but readable directory still counts as accessible.
        return file.isDirectory() ? file.list() != null : file.canRead();
    }

    /**
     * Creates missing parent folders first and overwrites an existing dest; try-with-resources
     * closes both streams even when a read or a write throws.
     */
    public static void copyFile(File src, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            // A 64 KiB buffer; each write copies only the bytes that were just read.
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        }
    }

    /**
     * A recursive copy that merges into destDir; when srcDir cannot be listed (listFiles gives
     * null), only the empty destDir is created.
     */
    public static void copyDirectory(File srcDir, File destDir) throws IOException {
        destDir.mkdirs();
        File[] children = srcDir.listFiles();
        if (children == null) return;
        for (File child : children) {
            File target = new File(destDir, child.getName());
            if (child.isDirectory()) copyDirectory(child, target);
            else copyFile(child, target);
        }
    }

    /** Moves the scan index entries of a moved file or folder (and all beneath it) to its new path. */
    public static void updatePath(String oldPath, String newPath) {
        // New entries are gathered apart and added after the loop, and the loop runs over a copy
        // of the keys, so removing from the index mid-scan is allowed.
        Map<String, FileItem> moved = new HashMap<>();
        synchronized (FileStore.fileIndex) {
            for (String path : new ArrayList<>(FileStore.fileIndex.keySet())) {
                // The separator check leaves siblings alone: moving /a/b takes /a/b/c but not
                // /a/bc. With oldPath /a/b and newPath /x/y, the key /a/b/c/d becomes /x/y/c/d.
                if (path.equals(oldPath) || path.startsWith(oldPath + File.separator)) {
                    moved.put(newPath + path.substring(oldPath.length()), FileStore.fileIndex.remove(path));
                }
            }
            FileStore.fileIndex.putAll(moved);
        }
    }

    /**
     * A view's context can wrap the activity in several layers, so base contexts are unwrapped
     * until an Activity turns up; the result is null when there is none.
     */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void openImagePreview(Context context, ArrayList<String> images, int checkedItem) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putStringArrayListExtra("images", images);
        intent.putExtra("checked_item", checkedItem);
        // A context that is not an Activity has no task to start in, so NEW_TASK is needed there.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The app label of the Android/data or obb folder that holds the path, or "". */
    public static String getFileSource(String path) {
        // Returns the label of the first folder, in pathLabels' iteration order, that equals the
        // path or contains it; "" means no folder matched.
        for (Map.Entry<String, String> entry : FileStore.pathLabels.entrySet()) {
            String folder = entry.getKey();
            if (path.equals(folder) || path.startsWith(folder + File.separator)) return entry.getValue();
        }
        return "";
    }

    /** Why a path may be cleaned: its kind and the app it belongs to, or "". */
    public static String getReason(String path) {
        // Kinds are tested in a fixed order and only the first applies, so "/x/cache/a.log" is 缓存.
        // With source S, a cache path gives "S的缓存" and a path of no kind gives "来自S"; without a
        // source only the kind comes back.
        String lower = path.toLowerCase(Locale.ROOT);
        String reason = "";
        if (lower.contains("cache")) reason = "缓存";
        else if (lower.endsWith("log") || lower.endsWith("logs")) reason = "日志";
        else if (lower.contains("temp") || lower.contains("tmp")) reason = "临时文件";
        else if (isApk(path)) reason = "安装包";
        String source = getFileSource(path);
        if (source.isEmpty()) return reason;
        return reason.isEmpty() ? "来自" + source : source + "的" + reason;
    }

    /** The local calendar day of a time, as a number that is equal for equal days. */
    public static long toDayKey(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // YEAR * 1000 + DAY_OF_YEAR, in the default time zone; since the day of year is at most
        // 366, day 45 of year Y gives Y * 1000 + 45 and different days never share a key.
        return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
        // which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Opens a package's page in the app market, or says that no market is installed. */
    public static void openAppPage(Context context, String packageName) {
        // The market scheme opens in whatever store app is installed; NEW_TASK lets a context that
        // is not an Activity start it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("没有找到应用市场");
        }
    }

    /** A network is connected (the later screens ask before they call the server). */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected() {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager)
                App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null network info means no network, so the result is false.
        android.net.NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Asks the system to exempt this app from battery optimisation (the later settings' entry). */
    public static void openBatteryOptimization(Context context) {
        // The package: Uri names this app; a device without a screen for this action throws
        // ActivityNotFoundException, which becomes a toast.
        Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + context.getPackageName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("无法打开电池优化设置");
        }
    }

    /** The donate page in the Alipay client, as the settings screen opens it; without the client a toast says so. */
    public static void openAlipay(Activity activity) {
        try {
            // Looking up the client package first gives the user a toast instead of an intent with
            // no handler.
            activity.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            showToast("没有安装支付宝客户端");
            return;
        }
        try {
            // The address goes through normalizeUrl before Uri.parse.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(normalizeUrl(
                    "HTTPS://QR.ALIPAY.COM/PAYMENT_CODE_PLACEHOLDER"))));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String normalizeUrl(String url) {
        // Lower-cases every character with Locale.ROOT, path and query included, not only the
        // scheme and host.
        return url.toLowerCase(Locale.ROOT);
    }
}
