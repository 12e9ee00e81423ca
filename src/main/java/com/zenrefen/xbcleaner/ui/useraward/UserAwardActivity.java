/*
 * Shows a share task, described in HTML, with a share button wired to click and result listeners.
 * The same ShareListener instance handles the share outcome that Tencent delivers through
 * onActivityResult. The screen closes itself when a local broadcast arrives. Its receiver is
 * registered in onCreate and unregistered in onDestroy. Each opening logs a "showcount" analytics
 * event.
 */
package com.zenrefen.xbcleaner.ui.useraward;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.zenrefen.xbcleaner.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.filebrowser.ThemedActivity;

import com.tencent.tauth.IUiListener;


public class UserAwardActivity extends ThemedActivity {

    public Tencent tencent;
    public IUiListener shareListener;

    /**
     * Rendered through Html.fromHtml, where only the b tags take effect. The newline is treated as
     * plain whitespace.
     */
    public final String awardDescription = "此举是为了帮助软件有更多的用户，有了更多的用户，开发者会更有动力，同时软件也会越来越完善和好用，因为多了很多眼睛审视，<b>做这个任务耗时仅需3秒，可重复做</b>，请勿发送给自己，会失败，谢谢各位。\n" +
            "您只需要承诺<b>公开</b>并保持消息10分钟就可以了，过后您可以删除";

    public UserAwardActivity() {
        super(0);
        // Built in the constructor so the final field already exists when onCreate registers it.
        this.closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
    }

    public final BroadcastReceiver closeReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_award);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The one listener instance is given to the click handler here and to onActivityResultData
        // later, so both paths report to the same object.
        shareListener = new ShareListener(this);
        findViewById(R.id.text_share).setOnClickListener(new ShareClickListener(this, shareListener));

        //注册广播
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("com.sampledev.tomatotimetracker.close.user.award.activity"));

        MobclickAgent.onEvent(this, "showcount");

        TextView textAwardJobDesc = findViewById(R.id.text_award_job_desc);
        textAwardJobDesc.setText(Html.fromHtml(awardDescription));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the returned share result to the Tencent SDK, which dispatches it to
        // shareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        //点击返回键的处理
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            // Every other item is reported as unhandled without consulting the superclass.
            return false;
        }
    }

    @Override
    public final void onDestroy() {
        //注销广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
