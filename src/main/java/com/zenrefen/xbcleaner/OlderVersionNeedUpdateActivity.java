/*
 * Blocks the app with a dialog asking the user to update. Its single button opens the store page
 * for a fixed package id through AppUtils.openAppPage.
 */
package com.zenrefen.xbcleaner;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

public class OlderVersionNeedUpdateActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_older_version_need_update);

        AlertDialog.Builder builder =new AlertDialog.Builder(OlderVersionNeedUpdateActivity.this);
        builder.setTitle("新版本");
        builder.setMessage("请更新您的软件");
        // Back presses and outside taps cannot dismiss the dialog; only the button closes it.
        builder.setCancelable(false);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                AppUtils.openAppPage(OlderVersionNeedUpdateActivity.this,"com.example.filecleaner");
            }
        });
        builder.show();
    }
}
