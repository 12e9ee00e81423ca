/*
 * Handles the result WeChat sends back after a share and rewards a successful send by saving an
 * expiry time eight days ahead in preferences. onCreate gives the launching intent to the SDK,
 * which calls onResp on this same instance; onResp then asks a local listener to close the award
 * screen.
 */
package com.zenrefen.xbcleaner.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenrefen.xbcleaner.R;

import app.filebrowser.ThemedActivity;

import app.util.AppUtils;

import app.main.storage.Preferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class WXEntryActivity extends ThemedActivity implements IWXAPIEventHandler {

    public IWXAPI wxApi;

    @Override
    public void onReq(com.tencent.mm.opensdk.modelbase.BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful send-to-WeChat response earns the reward; cancelled or failed shares
        // go straight to finish.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            AppUtils.showToast("分享完成，奖励已到账");
            //奖励：有效期设为8天后
            long addMs = System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 8;
            // The stored value is replaced, not extended: each share resets expiry to 8 × 24 × 60
            // × 60 × 1000 = 691,200,000 ms after the current time.
            Preferences.prefs.edit().putLong("usdafse_expifasdfare_tifsdameee", addMs).apply();

            //关闭页面
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.sampledev.tomatotimetracker.close.user.award.activity"));
        }
        // Runs for every response, so the entry screen always closes.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_entry_activity);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent routes the intent to onReq or onResp on this activity.
        wxApi.handleIntent(getIntent(),this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
