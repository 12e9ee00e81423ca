/*
 * Requests WRITE_EXTERNAL_STORAGE through PermissionActivity before entering the app. When the
 * permission is granted, it checks whether the Android data directory can be listed, stores the
 * answer in FileStore.hasAndroidData, then opens MainActivity and closes. When it is denied, the
 * screen simply closes.
 */
package com.zenrefen.xbcleaner;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.filebrowser.FileStore;
import app.filebrowser.PermissionActivity;

import java.io.File;

public class SplashActivity extends PermissionActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,new PermissionCallback() {
            @Override
            public void onGranted() {
                File dataDir=new File(FileStore.androidDataPath);
                // File.list returns null when the directory cannot be read or does not exist. An
                // empty but readable directory still counts as accessible.
                boolean canAccess=dataDir.list() != null;
                if(canAccess) Log.e("TAG","能访问data目录");
                else Log.e("TAG","不能访问data目录");
                // The flag is set before MainActivity starts, so it is in place for whatever reads
                // it there.
                FileStore.hasAndroidData=canAccess;
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onDenied() {
                finish();
            }
        });
    }
}
