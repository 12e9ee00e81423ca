package com.zenrefen.xbcleaner.ui.purchase;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import bb.a_2;

import cb.g_2;

import com.zenrefen.xbcleaner.App;
import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;

import e.k_2;
import e.l_2;
import e.o;
import e.p_2;

import h7.ActivationDialogListener;
import h7.DialogClickListener;
import h7.VersionCheckCallback;

import j2.ToastUtils;

import java.util.Calendar;

import p6.BaseActivity;
import p6.PayCallback;

import s7.DensityUtils;

import u6.ApiService;

import za.z0_2;

public class PurchaseActivity extends BaseActivity {

    public Calendar calendar;

    public static float price;
    public static String baseUrl;

    public final l_2 launcher = new l_2(this, 5);

    public PurchaseActivity() {
        super(0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().m(true);

        calendar = Calendar.getInstance();

        String priceStr1 = "永久VIP，￥" + price + "元，";
        String priceStr = priceStr1 + "￥24\n\n购买后即可使用当前版本下的所有功能！\n畅快的使用，还等什么\n立即购买激活吧\n\n仅限本机，请勿卸载";
        SpannableString ss = new SpannableString(priceStr);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        ss.setSpan(strikethroughSpan, priceStr1.length(), priceStr1.length() + 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textViewPrice = findViewById(R.id.text_price);
        textViewPrice.setText(ss);
    }

    public final void activate() {
        String verifyText = MainActivity.keyPrefix + "VKEYIvipPFLAG";
        SharedPreferences purcharsePreferences =
                getSharedPreferences("tomato", Context.MODE_PRIVATE);
        purcharsePreferences.edit().putBoolean(verifyText, true).apply();
        ToastUtils.show("激活成功");
        finish();
    }

    public static void checkVersion(BaseActivity activity) {
        Intent purchaseActivityIntent = new Intent(activity, PurchaseActivity.class);
        o dialogBuilder = new o(activity);
        k_2 params = (k_2) dialogBuilder.b;
        params.s = null;
        params.r = R.layout.dialog_progress;
        p_2 alertDialog = dialogBuilder.q();

        z0_2 retrofitBuilder = new z0_2();
        retrofitBuilder.d.add(a_2.c());
        retrofitBuilder.b("https://updates.example/version/raw/master/xbcleaner/");

        ((ApiService) retrofitBuilder.c().b()).getVersionInfo()
                .G(new VersionCheckCallback(alertDialog, activity, purchaseActivityIntent));
    }

    public void onPurchaseZhiFuBao(View view) {
        z0_2 retrofitBuilder = new z0_2();
        retrofitBuilder.d.add(new g_2());
        retrofitBuilder.b(baseUrl);

        ((ApiService) retrofitBuilder.c().b()).payByAlipay(price).G(new PayCallback(this, 1));
    }

    public void onPurchaseWeixin(View view) {
        ClipboardManager clipboardManager = (ClipboardManager) App.context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("weixin", "wxid_demo01");
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils.show("微信号已复制");

        o dialogBuilder = new o(this);
        dialogBuilder.n("获取激活码");
        dialogBuilder.h("1、添加微信好友(微信号：wxid_demo01)，此微信号仅作为临时收款，不会打扰到您\n2、您可以选择发红包或转账付费\n3、然后会回复给您激活码");
        dialogBuilder.i(android.R.string.cancel, null);
        dialogBuilder.l("打开微信", new DialogClickListener(this, 1));
        dialogBuilder.q();
    }

    public void onPurchaseEmail(View view) {
        ClipboardManager clipboardManager = (ClipboardManager) App.context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("emailzhifubao", "support@mail.example");
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils.show("邮箱号已复制");

        o dialogBuilder = new o(this);
        dialogBuilder.n("获取激活码");
        dialogBuilder.h("1、支付宝转账\n2、付费成功的截图发到邮箱support@mail.example\n3、然后会回复给您激活码");
        dialogBuilder.i(android.R.string.cancel, null);
        dialogBuilder.l("支付宝付款", new DialogClickListener(this, 2));
        dialogBuilder.q();
    }

    public void onActive(View view) {
        FrameLayout frameLayout = new FrameLayout(this);
        EditText editText = new EditText(this);
        frameLayout.addView(editText);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
        editText.setSelectAllOnFocus(true);
        params.leftMargin = DensityUtils.dp2px(this, 10f);
        params.rightMargin = DensityUtils.dp2px(this, 10f);
        params.topMargin = DensityUtils.dp2px(this, 5f);
        params.bottomMargin = DensityUtils.dp2px(this, 5f);
        editText.setLayoutParams(params);

        o alertDialogBuilder = new o(this);
        alertDialogBuilder.n("输入激活码");
        alertDialogBuilder.o(frameLayout);
        alertDialogBuilder.f(false);
        alertDialogBuilder.l("激活", new ActivationDialogListener(this, 0, editText));
        alertDialogBuilder.i(android.R.string.cancel, new DialogClickListener(this, 0));
        alertDialogBuilder.q();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
