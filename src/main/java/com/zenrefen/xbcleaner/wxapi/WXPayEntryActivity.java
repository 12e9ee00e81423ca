/*
 * Handles WeChat's callback for responses of type 5. onCreate passes the launching intent to the
 * SDK, which calls onResp on this instance. A zero errCode sends a local broadcast to refresh pay
 * status; any other code shows a toast.
 */
package com.zenrefen.xbcleaner.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenrefen.xbcleaner.R;

import app.filebrowser.ThemedActivity;

import app.util.AppUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class WXPayEntryActivity extends ThemedActivity implements IWXAPIEventHandler{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_entry_activity);

        IWXAPI wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        int type = resp.getType();
        // Responses of any other type do nothing here except finish.
        if (type == 5) {
            if (resp.errCode == 0) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.sampledev.tomatotimetracker.refresh.pay.status"));
            }else{
                // -2 gets the user-cancelled text; every other non-zero code gets the generic
                // error text.
                String errMsg = resp.errCode == -2 ? "用户取消" : "其它错误";
                AppUtils.showToast(errMsg);
            }
        }
        // Finishes whatever the outcome, so the screen never lingers.
        finish();
    }
}
