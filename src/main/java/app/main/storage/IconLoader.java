package app.main.storage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.bumptech.glide.Glide;
import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ShortcutProcessActivity;

import app.util.AppUtils;

import java.io.File;

/**
 * 文件图标加载：文件夹图标、图片/视频缩略图（Glide）、安装包自身的图标、其他文件图标；
 * 以及为文件或文件夹创建桌面快捷方式（打开 ShortcutProcessActivity）。
 */
public class IconLoader {

    public static void loadIcon(ImageView imageView, File file) {
        String path = file.getAbsolutePath();
        // 列表项会被复用，先取消这个控件上还没完成的缩略图请求
        Glide.with(imageView).clear(imageView);
        if (file.isDirectory()) {
            imageView.setImageResource(R.drawable.ic_folder_56dp);
        } else if (AppUtils.isImage(path) || AppUtils.isVideo(path)) {
            // Glide loads the thumbnail asynchronously and shows the file icon until it is ready;
            // clearing first keeps a recycled row's older request from replacing this image.
            Glide.with(imageView).load(file).placeholder(R.drawable.ic_file_56dp).into(imageView);
        } else if (AppUtils.isApk(path)) {
            // 安装包：读取包内应用的图标，读不到时用文件图标
            PackageManager pm = imageView.getContext().getPackageManager();
            // Flag 0 asks only for basic package data; the result is null when the archive cannot
            // be parsed, which leads to the file icon.
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info != null && info.applicationInfo != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                // Pointing both source paths at the archive lets loadIcon read the icon from the
                // APK file itself.
                appInfo.sourceDir = path;
                appInfo.publicSourceDir = path;
                imageView.setImageDrawable(appInfo.loadIcon(pm));
            } else {
                imageView.setImageResource(R.drawable.ic_file_56dp);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_file_56dp);
        }
    }

    /**
     * 请求桌面固定一个快捷方式，点击后由 ShortcutProcessActivity 打开 path 指向的文件或文件夹
     */
    public static void createDesktopShortcut(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(context, ShortcutProcessActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("filePath", path);
        // The path doubles as the shortcut id, so a second request for the same path refers to the
        // same shortcut.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, path)
                .setShortLabel(file.getName())
                .setIcon(IconCompat.createWithResource(context, file.isDirectory() ? R.drawable.ic_folder_56dp : R.drawable.ic_file_56dp))
                .setIntent(intent)
                .build();
        // With a null callback no result comes back here; whether a pin actually appears is up to
        // the launcher.
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
