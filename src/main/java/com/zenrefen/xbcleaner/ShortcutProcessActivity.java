/*
 * Started with a "filePath" extra, opens that path and finishes straight away. A missing path
 * shows a toast, and a directory opens FolderPopupActivity with a zoom-in. Any other file goes to
 * openFile, which picks a handler by file type. APK files go to the system package installer,
 * images to the app's own preview, and anything else to an ACTION_VIEW chooser through the
 * FileProvider.
 */
package com.zenrefen.xbcleaner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class ShortcutProcessActivity extends Activity {
    public static final int DEFAULT_CODE = 0;
    public static void openFile(File file, Context context) {
        // The suffix check is case-sensitive, so "x.APK" is handled by the generic branch.
        if(file.getAbsolutePath().endsWith(".apk")){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data;
            // 判断版本大于等于7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 生成文件的uri
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                data = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName()+".provider",file);
            } else {
                // Older releases accept a plain file URI.
                data = Uri.fromFile(file);
            }
            intent.setDataAndType(data,"application/vnd.android.package-archive");
            context.startActivity(intent);
        } else if(AppUtils.isImage(file.getAbsolutePath())){
            String absolutePath = file.getAbsolutePath();
            ArrayList<String> imagePaths = new ArrayList<>();
            imagePaths.add(absolutePath);
            AppUtils.openImagePreview(context,imagePaths,0);
        } else{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // This branch always uses the FileProvider URI. The MIME type comes from the provider,
            // which derives it from the file's extension.
            Uri data = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(data,context.getContentResolver().getType(data));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // addFlags keeps FLAG_ACTIVITY_NEW_TASK and adds the read grant the receiving app
            // needs for the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try{
                context.startActivity(intent);
            } catch (ActivityNotFoundException e){
                AppUtils.showToast("没有可以打开此类型文件的软件");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String filePath = getIntent().getStringExtra("filePath");
        File file = new File(filePath);
        if(file.exists()){
            if(file.isDirectory()) {
                Intent intent = new Intent(this,FolderPopupActivity.class);
                intent.putExtra("folder_path",file.getAbsolutePath());
                startActivity(intent);
                // zoom_enter is the counterpart of the zoom_exit that FolderPopupActivity plays
                // when it closes.
                overridePendingTransition(R.anim.zoom_enter,R.anim.anim_nothing);
            }else
                openFile(file,this);
        }else{
            AppUtils.showToast("文件已经不存在");
        }
        // Finishes on every branch, so this screen never stays on the back stack.
        this.finish();
    }
}
