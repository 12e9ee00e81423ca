package com.zenrefen.xbcleaner.ui.vipobtain;

import a9.IoScheduler;

import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ab.AdapterFactory;

import bb.LogInterceptor;

import cb.HeaderInterceptor;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;

import e.RefreshListener;

import j2.ErrorHandlers;
import j2.NetworkUtils;

import java.time.LocalDate;
import java.util.ArrayList;

import l8.RequestChain;

import m8.MainSchedulers;

import p6.BaseActivity;

import q7.FailureCallback;
import q7.MenuItemClickListener;
import q7.PayClickListener;
import q7.PayReceiver;
import q7.SuccessCallback;

import r5.ErrorCallback;

import r8.ErrorAction;

import s7.AccountUtils;

import t8.RegisterTask;

import t9.ActivityUtils;

import u6.ApiService;

import v5.EmptyConsumer;

import v6.PasswordStore;

import v8.ResultObservable;
import v8.SourceObservable;

import w.ErrorConsumer;

import z0.LocalBroadcaster;

import za.RetrofitBuilder;

public class VIPObtainActivity extends BaseActivity {

    public View loginHintView;
    public View paymentLayout;
    public View alipayLayout;
    public View wechatPayLayout;
    public TextView userAgreementView;

    public float price = 24.80f;

    public PasswordStore pendingHelper;

    public final RefreshListener refreshListener;

    public final PayReceiver payStatusReceiver;

    public final PayReceiver closePayReceiver;

    public VIPObtainActivity() {
        super(0);
        this.payStatusReceiver = new PayReceiver(this, 1);
        this.closePayReceiver = new PayReceiver(this, 0);
        this.refreshListener = new RefreshListener(this, 7);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipobtain);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ActivityUtils.setup(this);

        requestPayInfo(false);

        TextView thruTextView = findViewById(R.id.text_thru);
        thruTextView.getPaint().setFlags(thruTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        loginHintView = findViewById(R.id.text_login_first);
        paymentLayout = findViewById(R.id.layout_payment);
        alipayLayout = findViewById(R.id.layout_zhifubao_pay);
        wechatPayLayout = findViewById(R.id.layout_weixin_pay);
        userAgreementView = findViewById(R.id.text_user_agreement);

        loginHintView.setOnClickListener(new PayClickListener(this, 0));
        alipayLayout.setOnClickListener(new PayClickListener(this, 1));
        wechatPayLayout.setOnClickListener(new PayClickListener(this, 2));
        userAgreementView.setOnClickListener(new PayClickListener(this, 3));

        //注册广播
        LocalBroadcaster broadcastManager = LocalBroadcaster.getInstance(this);
        broadcastManager.registerReceiver(payStatusReceiver, new IntentFilter("com.example.tomatotimetracker.refresh.pay.status"));
        broadcastManager.registerReceiver(closePayReceiver, new IntentFilter("com.example.tomatotimetracker.close.pay.activity"));

        int day = LocalDate.now().getDayOfMonth();
        if (day == 1) {
            String tag = MainActivity.TAG;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        boolean hadLogin = AccountUtils.preferences.getBoolean("is_login", false);
        loginHintView.setVisibility(hadLogin ? View.GONE : View.VISIBLE);
        paymentLayout.setVisibility(hadLogin ? View.VISIBLE : View.GONE);
        userAgreementView.setVisibility(hadLogin ? View.VISIBLE : View.INVISIBLE);
    }

    public final void requestPayInfo(boolean isShowToast) {
        if (!NetworkUtils.isConnected()) {
            return;
        }
        RetrofitBuilder builder = new RetrofitBuilder();
        HeaderInterceptor headerInterceptor = new HeaderInterceptor();
        ArrayList factories = builder.factories;
        factories.add(headerInterceptor);
        factories.add(LogInterceptor.create());
        builder.addFactory(new AdapterFactory());
        builder.baseUrl("http://server.example:8081/");
        SourceObservable observable = ((ApiService) builder.build().create())
                .getPayInfo(AccountUtils.getAccount())
                .subscribeOn(IoScheduler.IO)
                .observeOn(MainSchedulers.mainThread());
        SuccessCallback successCallback = new SuccessCallback(this, isShowToast);
        ErrorAction emptyAction = ErrorHandlers.EMPTY_ACTION;
        RequestChain chain = new ResultObservable(observable, successCallback, emptyAction, 1)
                .doOnFailure(new FailureCallback(this, isShowToast));
        ErrorConsumer onNext = new ErrorConsumer(12, this);
        ErrorCallback onError = new ErrorCallback(14);
        EmptyConsumer emptyConsumer = ErrorHandlers.EMPTY_CONSUMER;
        chain.subscribe(new RegisterTask(onNext, onError, emptyAction, emptyConsumer));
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
        refreshItem.setOnMenuItemClickListener(new MenuItemClickListener(this, 0));
        getFreeUseItem.setOnMenuItemClickListener(new MenuItemClickListener(this, 1));
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        //点击返回键的处理
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onDestroy() {
        //注销广播
        LocalBroadcaster broadcastManager = LocalBroadcaster.getInstance(this);
        broadcastManager.unregisterReceiver(payStatusReceiver);
        broadcastManager.unregisterReceiver(closePayReceiver);
        super.onDestroy();
    }
}
