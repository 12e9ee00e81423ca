/*
 * Shows a sharing task: an HTML-formatted description and a share button that ShareClickListener
 * handles, with ShareListener as the callback. Results coming back from the share flow arrive in
 * onActivityResult and are passed to the Tencent SDK along with that same listener. The screen
 * closes itself when a local broadcast with the registered action arrives. The receiver is
 * registered in onCreate and unregistered in onDestroy. An analytics event is recorded each time
 * the screen is created.
 */
package com.zenrefen.xbcleaner.ui.activities.useraward;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.zenrefen.xbcleaner.R;


import com.tencent.tauth.IUiListener;

import com.zenrefen.xbcleaner.ui.useraward.ShareClickListener;

import app.filebrowser.ThemedActivity;

import com.zenrefen.xbcleaner.ui.useraward.ShareListener;

public class UserAwardActivity extends ThemedActivity {

    /**
     * Html.fromHtml turns the b tags into bold text. The \n is plain whitespace in HTML, so it
     * does not start a new line.
     */
    public final String awardDescription = "此举是为了帮助软件有更多的用户，有了更多的用户，开发者会更有动力，" +
            "同时软件也会越来越完善和好用，因为多了很多眼睛审视，" +
            "<b>做这个任务耗时仅需3秒，可重复做</b>，请勿发送给自己，会失败，谢谢各位。\n" +
            "您只需要承诺<b>公开</b>并保持消息10分钟就可以了，过后您可以删除";

    public Tencent tencent;
    public IUiListener tencentListener;
    public static final int FLAG = 0;
    //接收广播，通知UserAwardActivity关闭
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any local broadcast that matches the filter ends the screen. The intent's contents
            // are ignored.
            finish();
        }
    };

    public UserAwardActivity() {
        super(0);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding lets the SDK hand the share outcome to tencentListener. That listener is
        // assigned in onCreate, before any result can come back.
        Tencent.onActivityResultData(requestCode,resultCode,data,tencentListener);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_award);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView shareTextView = findViewById(R.id.text_share);
        tencentListener = new ShareListener(this);
        shareTextView.setOnClickListener(new ShareClickListener(this, tencentListener));

        //注册广播接收
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
                new IntentFilter("com.sampledev.tomatotimetracker.close.user.award.activity"));

        MobclickAgent.onEvent(this, "showcount");

        TextView textAwardJobDesc = findViewById(R.id.text_award_job_desc);
        textAwardJobDesc.setText(Html.fromHtml(awardDescription));
    }

    @Override
    public final void onDestroy() {
        // This pairs with the registration in onCreate, so LocalBroadcastManager stops holding a
        // reference to the finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        // Items other than up return false without reaching the superclass.
        return false;
    }
}
