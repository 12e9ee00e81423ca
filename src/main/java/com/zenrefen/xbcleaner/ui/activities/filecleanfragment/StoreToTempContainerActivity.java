package com.zenrefen.xbcleaner.ui.activities.filecleanfragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;

import app.filebrowser.FileStore;
import app.main.storage.FileUtils;
import app.util.AppUtils;

import com.zenrefen.xbcleaner.App;
import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class StoreToTempContainerActivity extends app.filebrowser.PermissionActivity {

    /**
     * Copies the content behind uri to FileStore.appFolderPath plus filename, 1024 bytes at a time. filename
     * is appended directly, so it sets the name inside that path. Read and write errors propagate
     * to the caller.
     */
    public static void copyUriToTemp(Uri uri, String filename) throws IOException {
        ContentResolver contentResolver = App.appContext.getContentResolver();
        InputStream inputStream = contentResolver.openInputStream(uri);

        File file = new File(FileStore.appFolderPath+filename);

        FileUtils.createFile(file,false);
        OutputStream outputStream = new FileOutputStream(file);

        byte buffer[] = new byte[1024];
        int len;
        // read returns -1 at end of stream. A read can return fewer bytes than the buffer holds,
        // so only len bytes are written.
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer,0,len);
        }

        outputStream.close();
        inputStream.close();
    }

    /**
     * Resolves the file's path from the media DATA column, then copies it into a xbcleaner folder.
     * That folder is on primary external storage or on the storage root of the source path. Only
     * the first cursor row is read.
     */
    public final void moveUriToContainer(Uri uri) throws RemoteException, IOException {
        //从媒体数据库中获取绝对路径
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        startManagingCursor(cursor);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(columnIndex);
        File srcFile = new File(path);
        String absoluteSrcFilePath = srcFile.getAbsolutePath();

        // A path under the primary external storage directory is copied there. Any other path is
        // treated as being on an SD card.
        if (absoluteSrcFilePath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            //非sd卡文件
            String strDstFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "xbcleaner" + File.separator + srcFile.getName();
            File dstFile = new File(strDstFilePath);

            if (srcFile.isDirectory()) {
                //复制文件夹
                FileUtils.copyDirectory(srcFile,dstFile);
            } else {
                //复制文件
                FileUtils.copyFile(srcFile,dstFile);
            }
        } else {
            //转移到sd卡内

            //先获取sd卡路径
            String separator=File.separator;
            // For /storage/ABCD-1234/DCIM/a.jpg the segments are "", "storage", "ABCD-1234" and so
            // on, because the path starts with a separator. The root built below is
            // /storage/ABCD-1234.
            String[] segments = absoluteSrcFilePath.split(separator);

            String strDstFilePath = new StringBuilder(separator).append(segments[1]).append(separator).append(segments[2]).toString();
            File cardRoot = new File(strDstFilePath);
            FileStore.setStoragePath(cardRoot.getAbsolutePath());

            //读取已授权的SAF列表
            try {
                // Reloads the saved SAF grant map on every call. If the file is missing or
                // unreadable, the map already held in FileStore.safTreeUris stays in use.
                FileInputStream fis = openFileInput("sd_saf_list");
                ObjectInputStream objectInputStream = new ObjectInputStream(fis);
                FileStore.safTreeUris = (HashMap) objectInputStream.readObject();
                objectInputStream.close();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }

            // Copying to the card goes ahead only when this exact root has a stored grant.
            // Otherwise FileNotFoundException reaches the caller.
            if (FileStore.safTreeUris.containsKey(strDstFilePath)) {
                strDstFilePath = new StringBuilder(strDstFilePath).append(File.separator).append("xbcleaner").append(File.separator).append(srcFile.getName()).toString();

                File dstFile = new File(strDstFilePath);
                if (srcFile.isDirectory()) {
                    FileUtils.copyDirectory(srcFile, dstFile);
                } else {
                    FileUtils.copyFile(srcFile, dstFile);
                }
            } else {
                //提醒需要授权才能操作
                throw new FileNotFoundException();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_to_temp_container);

        // Write permission is requested as soon as the screen opens. Once granted, the shared
        // (EXTRA_STREAM) or opened (data) file is copied into the temp container and the screen
        // closes.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
            @Override
            public void onGranted() {
                Uri uri = Intent.ACTION_SEND.equals(getIntent().getAction())
                        ? getIntent().getParcelableExtra(Intent.EXTRA_STREAM) : getIntent().getData();
                try {
                    try {
                        moveUriToContainer(uri);
                    } catch (RuntimeException e) {
                        // No media path for this uri: its content is copied under its last name.
                        copyUriToTemp(uri, new File(uri.getPath()).getName());
                    }
                    AppUtils.showToast("已存入临时盘");
                } catch (IOException | RemoteException e) {
                    AppUtils.showToast("存入失败");
                }
                finish();
            }

            @Override
            public void onDenied() {
                finish();
            }
        });
    }

}
