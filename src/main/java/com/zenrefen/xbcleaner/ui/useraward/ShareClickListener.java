/*
 * Opens a chooser whose two items share a recommendation text built from the app's name. Item 0
 * shares to QQ through the Tencent SDK and reports to the listener given to the constructor. Item
 * 1 posts the same text as a plain message to the WeChat moments. Only the QQ path calls back into
 * this object.
 */
package com.zenrefen.xbcleaner.ui.useraward;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.zenrefen.xbcleaner.App;

import app.util.AppUtils;

/**
 * The share task's button (both UserAwardActivity copies): shares the app publicly to QQ or to the
 * WeChat moments. QQ answers the listener; WeChat answers WXEntryActivity.
 */
public class ShareClickListener implements View.OnClickListener {

    private final Activity activity;
    private final IUiListener listener;

    public ShareClickListener(Activity activity, IUiListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(new String[]{"QQ", "微信朋友圈"}, (dialog, which) -> {
                    String title = App.getAppName(activity);
                    String summary = "推荐一个清理手机存储空间的软件：" + title;
                    if (which == 0) {
                        Bundle params = new Bundle();
                        // The default share type carries the title, the summary and a target URL;
                        // here the URL opens this package's details page in the app store.
                        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
                        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
                        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "market://details?id=" + activity.getPackageName());
                        // A Tencent instance is made from the application context; shareToQQ takes
                        // the activity to start QQ's screen, and the listener receives the
                        // outcome.
                        Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext())
                                .shareToQQ(activity, params, listener);
                        // Returning here keeps the QQ choice from falling through into the WeChat
                        // path.
                        return;
                    }
                    IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
                    // Checked before registering, so a phone without WeChat only gets a toast.
                    if (!wxApi.isWXAppInstalled()) {
                        AppUtils.showToast("没有安装微信");
                        return;
                    }
                    // The app has to be registered with the WeChat SDK before sendReq can reach
                    // WeChat.
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                    WXMediaMessage message = new WXMediaMessage(new WXTextObject(summary));
                    message.description = summary;
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // A time-based transaction tag tells this request apart from earlier shares
                    // when the response comes back.
                    req.transaction = "share" + System.currentTimeMillis();
                    req.message = message;
                    // WXSceneTimeline posts to the moments rather than to a chat.
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    wxApi.sendReq(req);
                })
                .show();
    }
}
