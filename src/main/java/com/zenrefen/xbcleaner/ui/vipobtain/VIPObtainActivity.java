/*
 * Lets a logged-in user buy VIP through Alipay or WeChat and shows their VIP status from the
 * server. requestPayInfo fetches that status and stores it in preferences. It runs silently on
 * creation and with a toast on refresh, after an Alipay order, or when the refresh broadcast
 * arrives. onResume reads the login flag each time to switch between the login hint and the
 * payment options. A second local broadcast closes the screen. Both receivers are unregistered in
 * onDestroy.
 */
package com.zenrefen.xbcleaner.ui.vipobtain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.filebrowser.ThemedActivity;

import app.main.storage.Preferences;

import app.util.AppUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;

import com.zenrefen.xbcleaner.server.ApiService;
import com.zenrefen.xbcleaner.server.ClientUser;
import com.zenrefen.xbcleaner.server.PayBody;

import com.zenrefen.xbcleaner.ui.login.LoginActivity;

import com.zenrefen.xbcleaner.ui.useraward.UserAwardActivity;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import java.time.LocalDate;

public class VIPObtainActivity extends ThemedActivity {

    public View loginHintView;
    public View paymentLayout;
    public View alipayLayout;
    public View wechatPayLayout;
    public TextView userAgreementView;

    /**
     * Sent in every pay request body, for both Alipay and WeChat.
     */
    public float price = 24.80f;

    /**
     * Created in the constructor so onCreate registers, and onDestroy unregisters, the same
     * instance.
     */
    public final BroadcastReceiver payStatusReceiver;

    public final BroadcastReceiver closePayReceiver;

    public VIPObtainActivity() {
        super(0);
        this.payStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                requestPayInfo(true);
            }
        };
        this.closePayReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipobtain);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Runs before the views are looked up, which is fine because requestPayInfo touches only
        // preferences and toasts.
        requestPayInfo(false);

        TextView thruTextView = findViewById(R.id.text_thru);
        // OR-ing the flag adds strike-through while keeping the paint's other flags.
        thruTextView.getPaint().setFlags(thruTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        loginHintView = findViewById(R.id.text_login_first);
        paymentLayout = findViewById(R.id.layout_payment);
        alipayLayout = findViewById(R.id.layout_zhifubao_pay);
        wechatPayLayout = findViewById(R.id.layout_weixin_pay);
        userAgreementView = findViewById(R.id.text_user_agreement);

        loginHintView.setOnClickListener(v -> startActivity(new Intent(this, LoginActivity.class)));
        alipayLayout.setOnClickListener(v -> ApiService.server().getAliPayOrder(new PayBody(price, Preferences.getAccount()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // No Alipay SDK is in the app: the order stays unpaid, and the server's status says so.
                .subscribe(order -> requestPayInfo(true), error -> AppUtils.showToast(ApiService.errorMessage(error))));
        wechatPayLayout.setOnClickListener(v -> {
            // Returns with a toast before any order is requested when WeChat is not installed.
            IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            if (!wxApi.isWXAppInstalled()) {
                AppUtils.showToast("没有安装微信");
                return;
            }
            // The app is registered before sendReq is used.
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            ApiService.server().getWxPayOrder(new PayBody(price, Preferences.getAccount()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(wxApi::sendReq, error -> AppUtils.showToast(ApiService.errorMessage(error)));
        });
        // The null button listener just dismisses the dialog.
        userAgreementView.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle("用户协议")
                .setMessage(R.string.vip_user_agreement)
                .setPositiveButton(android.R.string.ok, null)
                .show());

        //注册广播
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // Each action string gets its own receiver, and onDestroy must unregister both.
        broadcastManager.registerReceiver(payStatusReceiver, new IntentFilter("com.sampledev.tomatotimetracker.refresh.pay.status"));
        broadcastManager.registerReceiver(closePayReceiver, new IntentFilter("com.example.tomatotimetracker.close.pay.activity"));

        int day = LocalDate.now().getDayOfMonth();
        if (day == 1) {
            String tag = MainActivity.TAG;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Read on every resume, so coming back from LoginActivity updates the layout. INVISIBLE
        // keeps the agreement's space, while GONE does not.
        boolean hadLogin = Preferences.prefs.getBoolean("is_login", false);
        loginHintView.setVisibility(hadLogin ? View.GONE : View.VISIBLE);
        paymentLayout.setVisibility(hadLogin ? View.VISIBLE : View.GONE);
        userAgreementView.setVisibility(hadLogin ? View.VISIBLE : View.INVISIBLE);
    }

    public final void requestPayInfo(boolean isShowToast) {
        // With no network, it returns silently even when a toast was asked for, so the refresh
        // item gives no feedback offline.
        if (!AppUtils.isNetworkConnected()) {
            return;
        }
        Observable<ClientUser> observable = ApiService.server()
                .getPayInfo(Preferences.getAccount())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        observable.doOnNext(user -> {
                    // apply writes the VIP flag asynchronously.
                    Preferences.prefs.edit().putBoolean("vhastlsjdaio_ifasdlfsfwp", user.isVIP()).apply();
                    if (isShowToast) AppUtils.showToast(user.isVIP() ? "已是VIP" : "尚未购买VIP");
                })
                .doOnError(error -> {
                    if (isShowToast) AppUtils.showToast(ApiService.errorMessage(error));
                })
                .subscribe(user -> { }, error -> { });
    }

    @Override
    public final void onBackPressed() {
        String tag = MainActivity.TAG;
        super.onBackPressed();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vip_obtain_menu, menu);
        MenuItem refreshItem = menu.findItem(R.id.menu_pay_refresh);
        MenuItem getFreeUseItem = menu.findItem(R.id.menu_add_free_use_count);
        // These per-item listeners return true, so these two items never reach
        // onOptionsItemSelected.
        refreshItem.setOnMenuItemClickListener(item -> {
            requestPayInfo(true);
            return true;
        });
        getFreeUseItem.setOnMenuItemClickListener(item -> {
            startActivity(new Intent(this, UserAwardActivity.class));
            return true;
        });
        return true;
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
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // Both receivers registered in onCreate are released before the superclass tears down.
        broadcastManager.unregisterReceiver(payStatusReceiver);
        broadcastManager.unregisterReceiver(closePayReceiver);
        super.onDestroy();
    }
}
