/*
 * Labels a storage path with a short description of what the folder holds or which app created it,
 * and hides the view when nothing is known about the path. Labels come from two static tables that
 * map a full path to its text. Every instance shares these tables, and they are rebuilt from
 * FileStore.storageRoot whenever a path falls outside the stored root. Paths under
 * FileStore.storagePath first ask AppUtils.getFileSource. updateDescription checks its sources in
 * a fixed order: file source, then standard directories, then app folders.
 */
package com.zenrefen.xbcleaner.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.util.HashMap;

import java.util.Objects;

import app.filebrowser.FileStore;

import app.util.AppUtils;

public final class WhoFileTextView extends AppCompatTextView {

    /**
     * The root the tables were last built for. Its starting value is not an absolute path, so the
     * first call with an absolute path always builds the tables.
     */
    public static String rootPath = "等待初始化";

    /**
     * Maps an exact full path to the label for a standard storage directory. A lookup matches only
     * the directory itself, never files or folders beneath it.
     */
    public static final HashMap<String,String> knownDirDescriptions = new HashMap<>();
    /**
     * Has the same key format as knownDirDescriptions and covers folders that apps create; it is
     * consulted only when no standard-directory label matches.
     */
    public static final HashMap<String,String> appDataDescriptions = new HashMap<>();

    public WhoFileTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Objects.requireNonNull(context, "context");
    }

    /**
     * A null path throws at once. Every call ends with the view either hidden or showing a label
     * and color for this exact path.
     */
    public final void updateDescription(String filePath){
        Objects.requireNonNull(filePath, "filePath");
        // The rebuild runs for any path outside rootPath. Because rootPath is reset to the same
        // storageRoot each time, a path on another volume rebuilds the tables on every call.
        if(!filePath.startsWith(rootPath)){

            //更新一下究竟rootPath是哪个路径
            knownDirDescriptions.clear();

            String rootFileAbsPath = FileStore.storageRoot.getAbsolutePath();
            // Each key is the root, a separator and a name: root "/storage/emulated/0" gives
            // "/storage/emulated/0/DCIM", and filePath must equal that exactly to match. The
            // Camera subfolder gets its own entry with the same label.
            knownDirDescriptions.put(rootFileAbsPath + File.separatorChar + Environment.DIRECTORY_DCIM,
                    "相册（您拍的照片和视频）");
            knownDirDescriptions.put(rootFileAbsPath + File.separatorChar + Environment.DIRECTORY_DCIM + File.separatorChar + "Camera",
                    "相册（您拍的照片和视频）");

            knownDirDescriptions.put(rootFileAbsPath + File.separatorChar + Environment.DIRECTORY_PICTURES,
                    "照片");
            knownDirDescriptions.put(rootFileAbsPath + File.separatorChar + Environment.DIRECTORY_PICTURES
                    + File.separatorChar + "Screenshots",
                    "截图和您的录屏");
            knownDirDescriptions.put(rootFileAbsPath + File.separatorChar + Environment.DIRECTORY_ALARMS,
                    "手机铃声");
            knownDirDescriptions.put(rootFileAbsPath + File.separatorChar + Environment.DIRECTORY_DOCUMENTS,
                    "文档");
            knownDirDescriptions.put(rootFileAbsPath + File.separatorChar + Environment.DIRECTORY_DOWNLOADS,
                    "下载目录");
            knownDirDescriptions.put(rootFileAbsPath + File.separatorChar + Environment.DIRECTORY_MOVIES,
                    "电影");
            knownDirDescriptions.put(rootFileAbsPath + File.separatorChar + Environment.DIRECTORY_MUSIC,
                    "音乐");
            knownDirDescriptions.put(rootFileAbsPath + File.separatorChar + Environment.DIRECTORY_NOTIFICATIONS,
                    "音频（通知用）");
            knownDirDescriptions.put(rootFileAbsPath + File.separatorChar + Environment.DIRECTORY_AUDIOBOOKS,
                    "有声书");
            knownDirDescriptions.put(rootFileAbsPath + File.separatorChar + Environment.DIRECTORY_PODCASTS,
                    "播客");
            knownDirDescriptions.put(rootFileAbsPath + File.separatorChar + Environment.DIRECTORY_RINGTONES,
                    "来电铃声");
            // The cleaner's own folder and the Android data folders are in this table, which is
            // checked before appDataDescriptions, so these labels take priority for an identical
            // key.
            knownDirDescriptions.put(rootFileAbsPath + File.separatorChar + "xbcleaner",
                    "XB清理器的临时盘");
            knownDirDescriptions.put(rootFileAbsPath + File.separatorChar + "Android",
                    "手机上所有应用软件的数据（不建议动它）");
            knownDirDescriptions.put(rootFileAbsPath + File.separatorChar + "Android"
                    + File.separatorChar + "data",
                    "所有软件的数据（不建议动它）");
            knownDirDescriptions.put(rootFileAbsPath + File.separatorChar + "Android"
                    + File.separatorChar + "obb",
                    "游戏数据包（不建议动它）");


            // Cleared and refilled in the same pass as knownDirDescriptions, so both tables always
            // reflect a single root.
            appDataDescriptions.clear();
            rootFileAbsPath = FileStore.storageRoot.getAbsolutePath();
            appDataDescriptions.put(rootFileAbsPath + File.separatorChar + "tencent",
                    "腾讯旗下微信QQ等软件的数据（不建议动它）");
            appDataDescriptions.put(rootFileAbsPath + File.separatorChar + "alipay",
                    "支付宝");
            // Nested app folders need their own entries because matching is exact; a parent
            // folder's label does not carry down to its children.
            appDataDescriptions.put(rootFileAbsPath + File.separatorChar + "alipay"
                            + File.separatorChar + "com.eg.android.AlipayGphone",
                    "支付宝"
            );
            appDataDescriptions.put(rootFileAbsPath + File.separatorChar + "alipay"
                            + File.separatorChar + "com.quark.browser",
                    "夸克"
            );
            appDataDescriptions.put(rootFileAbsPath + File.separatorChar + "Quark",
                    "夸克"
            );
            appDataDescriptions.put(rootFileAbsPath + File.separatorChar + "com.quark.browser",
                    "夸克"
            );
            appDataDescriptions.put(rootFileAbsPath + File.separatorChar + "DCIM"
                            + File.separatorChar + "bili",
                    "哔哩哔哩下载的视频"
            );
            appDataDescriptions.put(rootFileAbsPath + File.separatorChar + "BaiduNetdisk",
                    "百度网盘"
            );
            appDataDescriptions.put(rootFileAbsPath + File.separatorChar
                            + Environment.DIRECTORY_PICTURES + File.separatorChar + "du",
                    "得物"
            );
            appDataDescriptions.put(rootFileAbsPath + File.separatorChar + "tomatodo",
                    "番茄ToDo"
            );
            appDataDescriptions.put(rootFileAbsPath + File.separatorChar
                            + Environment.DIRECTORY_DOCUMENTS + File.separatorChar + "PureWriter",
                    "纯纯写作"
            );
            appDataDescriptions.put(rootFileAbsPath + File.separatorChar+ Environment.DIRECTORY_PICTURES
                            + File.separatorChar+ "JDImage",
                    "京东");
            appDataDescriptions.put(rootFileAbsPath + File.separatorChar+ Environment.DIRECTORY_PICTURES
                            + File.separatorChar+ "EasyDownload",
                    "便捷下载");
            appDataDescriptions.put(rootFileAbsPath + File.separatorChar+ ".luojilab_player",
                    "得到");



            // Set last, after both tables are filled, so the next call under this root skips the
            // rebuild.
            rootPath = FileStore.storageRoot.getAbsolutePath();
        }

        //如果是内置盘路径
        if(filePath.startsWith(FileStore.storagePath+File.separatorChar)){
            String fileDescription = AppUtils.getFileSource(filePath);
            // getFileSource must not return null here; an empty string is the "no source" answer
            // and falls through to the tables.
            Objects.requireNonNull(fileDescription, "fileDescription");
            if(fileDescription.length() > 0){
                this.setText(fileDescription);
                this.setVisibility(View.VISIBLE);
                setTextColor(getResources().getColor(R.color.d_file_who_bg_color2));
                return;
            }
        }

        // Standard directories get a fixed literal color, unlike the resource color used for
        // file-source and app-folder labels.
        if(knownDirDescriptions.containsKey(filePath)){
            this.setVisibility(View.VISIBLE);
            this.setText(knownDirDescriptions.get(filePath));
            setTextColor(Color.parseColor("#F0B901"));
        }else{
            // The view is hidden first and shown again only if an app-folder label exists, so a
            // path with no entry in either table ends up hidden.
            this.setVisibility(View.GONE);


            if(appDataDescriptions.containsKey(filePath)){
                this.setVisibility(View.VISIBLE);
                this.setText(appDataDescriptions.get(filePath));
                setTextColor(getResources().getColor(R.color.d_file_who_bg_color2));
            }else{
                this.setVisibility(View.GONE);
            }

        }

    }
}
