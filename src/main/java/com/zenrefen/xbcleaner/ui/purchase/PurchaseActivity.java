/*
 * Runs the paid-upgrade screen. The static checkVersion fetches purchase info behind a loading
 * dialog, stores the price in a static field and only then opens this screen, whose onCreate
 * builds the price text from that field. The onPurchase handlers either send an order request to
 * the server or copy a contact to the clipboard and offer to open a payment app. onActive reads an
 * activation code and compares it with the native string; on a match, activate records a flag in
 * private preferences and closes the screen. All network callbacks run on the main executor, so
 * they may touch the UI directly.
 */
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

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.widget.Toolbar;

import androidx.core.content.ContextCompat;

import app.filebrowser.ThemedActivity;

import app.util.AppUtils;

import com.zenrefen.xbcleaner.App;
import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;

import com.zenrefen.xbcleaner.server.ApiService;
import com.zenrefen.xbcleaner.server.Purchase;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.converter.scalars.ScalarsConverterFactory;

public class PurchaseActivity extends ThemedActivity {

    public Calendar calendar;

    /**
     * Static so that checkVersion can set it before the activity exists; it stays 0.0 if the
     * screen is opened without that call.
     */
    public static float price;
    /**
     * Read once from ApiService when the class loads.
     */
    public static String baseUrl = ApiService.serverUrl();

    public PurchaseActivity() {
        super(0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        calendar = Calendar.getInstance();

        // Float concatenation prints the decimal form, so a price of 12 appears as "12.0".
        String pricePrefix = "永久VIP，￥" + price + "元，";
        String priceText = pricePrefix + "￥24\n\n购买后即可使用当前版本下的所有功能！\n畅快的使用，还等什么\n立即购买激活吧\n\n仅限本机，请勿卸载";
        SpannableString spannedPrice = new SpannableString(priceText);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        // Strikes through the three characters right after the prefix, the "￥24" list price; for
        // price 12 the prefix is 13 characters long, so the span covers indices 13 to 16,
        // exclusive.
        spannedPrice.setSpan(strikethroughSpan, pricePrefix.length(), pricePrefix.length() + 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textViewPrice = findViewById(R.id.text_price);
        textViewPrice.setText(spannedPrice);
    }

    public final void activate() {
        // The preference key joins MainActivity.keyPrefix with a fixed suffix; apply writes the
        // value to disk asynchronously.
        String verifyText = MainActivity.keyPrefix + "VKEYIvipPFLAG";
        SharedPreferences purcharsePreferences =
                getSharedPreferences("tomato", Context.MODE_PRIVATE);
        purcharsePreferences.edit().putBoolean(verifyText, true).apply();
        AppUtils.showToast("激活成功");
        finish();
    }

    public static void checkVersion(ThemedActivity activity) {
        Intent purchaseActivityIntent = new Intent(activity, PurchaseActivity.class);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(R.layout.dialog_loading);
        // show returns the dialog, so each callback can dismiss it whatever the outcome.
        AlertDialog alertDialog = dialogBuilder.show();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        // Running callbacks on the main thread lets them dismiss the dialog, show toasts and start
        // the activity.
        retrofitBuilder.callbackExecutor(ContextCompat.getMainExecutor(activity));
        retrofitBuilder.baseUrl(ApiService.versionUrl());

        retrofitBuilder.build().create(ApiService.class).getVersionInfo()
                .enqueue(new Callback<Purchase>() {
                    @Override
                    public void onResponse(Call<Purchase> call, Response<Purchase> response) {
                        alertDialog.dismiss();
                        // body is null for non-2xx responses as well as for an empty body, so both
                        // cases show the failure toast.
                        Purchase purchase = response.body();
                        if (purchase == null) {
                            AppUtils.showToast("获取购买信息失败");
                        } else if (purchase.isEnable()) {
                            // When enabled, the text field carries the price and must parse as a
                            // float; when disabled, it carries a message that is shown to the
                            // user.
                            price = Float.parseFloat(purchase.getText());
                            activity.startActivity(purchaseActivityIntent);
                        } else {
                            AppUtils.showToast(purchase.getText());
                        }
                    }

                    @Override
                    public void onFailure(Call<Purchase> call, Throwable t) {
                        alertDialog.dismiss();
                        AppUtils.showToast("网络错误，请稍后再试");
                    }
                });
    }

    public void onPurchaseZhiFuBao(View view) {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // The scalars converter returns the response as a plain string instead of parsed JSON.
        retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
        retrofitBuilder.callbackExecutor(ContextCompat.getMainExecutor(this));
        retrofitBuilder.baseUrl(baseUrl);

        retrofitBuilder.build().create(ApiService.class).payByAlipay(price).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Any successful reply shows an order-not-paid message; the reply body itself is
                // never read.
                AppUtils.showToast(response.isSuccessful() ? "支付宝订单未支付" : "下单失败");
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppUtils.showToast("网络错误，请稍后再试");
            }
        });
    }

    public void onPurchaseWeixin(View view) {
        // The contact is copied first so the user can paste it into the payment app opened from
        // the dialog.
        ClipboardManager clipboardManager = (ClipboardManager) App.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("weixin", "wxid_demo01");
        clipboardManager.setPrimaryClip(clipData);
        AppUtils.showToast("微信号已复制");

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("获取激活码");
        dialogBuilder.setMessage("1、添加微信好友(微信号：wxid_demo01)，此微信号仅作为临时收款，不会打扰到您\n2、您可以选择发红包或转账付费\n3、然后会回复给您激活码");
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        dialogBuilder.setPositiveButton("打开微信", (dialog, which) -> openApp("com.tencent.mm", "没有安装微信"));
        dialogBuilder.show();
    }

    public void onPurchaseEmail(View view) {
        // Follows the same pattern as onPurchaseWeixin, with a different contact and target
        // package.
        ClipboardManager clipboardManager = (ClipboardManager) App.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("emailzhifubao", "support@mail.example");
        clipboardManager.setPrimaryClip(clipData);
        AppUtils.showToast("邮箱号已复制");

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("获取激活码");
        dialogBuilder.setMessage("1、支付宝转账\n2、付费成功的截图发到邮箱support@mail.example\n3、然后会回复给您激活码");
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        dialogBuilder.setPositiveButton("支付宝付款", (dialog, which) -> openApp("com.eg.android.AlipayGphone", "没有安装支付宝"));
        dialogBuilder.show();
    }

    public void onActive(View view) {
        FrameLayout frameLayout = new FrameLayout(this);
        EditText editText = new EditText(this);
        frameLayout.addView(editText);
        // The EditText must be added to the FrameLayout first; only then does it have layout
        // params, of a type that supports margins, to adjust.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
        editText.setSelectAllOnFocus(true);
        params.leftMargin = AppUtils.dp2px(this, 10f);
        params.rightMargin = AppUtils.dp2px(this, 10f);
        params.topMargin = AppUtils.dp2px(this, 5f);
        params.bottomMargin = AppUtils.dp2px(this, 5f);
        editText.setLayoutParams(params);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("输入激活码");
        alertDialogBuilder.setView(frameLayout);
        // Because the dialog is not cancelable, it closes only through its two buttons.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("激活", (dialog, which) -> {
            // The code must equal the native ExtraString.
            if (editText.getText().toString().trim().equals(ExtraString.getExtraString())) {
                activate();
            } else {
                AppUtils.showToast("激活码错误");
            }
        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        alertDialogBuilder.show();
    }

    private void openApp(String packageName, String notInstalled) {
        // A null launch intent means the package is not installed or has no launcher entry; the
        // given message is shown instead.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            AppUtils.showToast(notInstalled);
        } else {
            startActivity(intent);
        }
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
