package com.zenrefen.xbcleaner.ui.personalcenter;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ui.editpwd.EditPasswordActivity;

import personal.CleanSizeTask;
import personal.PersonalClickListener;

import utils.ToastUtils;
import utils.UserUtils;

import common.BaseActivity;

import helper.AccountUtils;

import uiutils.ActivityUtils;

public class PersonalCenterActivity extends BaseActivity {
    public static final int defaultFlags = 0;
    public long totalCleanSize;
    public View vipLayout;
    public TextView vipStatusText;

    public PersonalCenterActivity() {
        super(0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);

        // 开启 Action Bar 的后退按钮
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        ActivityUtils.initWindow(this);

        // 注销账号
        TextView deleteAccountText = findViewById(R.id.text_delete_account);
        deleteAccountText.setPaintFlags(deleteAccountText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        deleteAccountText.setOnClickListener(new PersonalClickListener(this, 1));

        // 当前账号
        TextView accountText = findViewById(R.id.text_account);
        String accountName = AccountUtils.getAccountName();
        if (!TextUtils.isEmpty(accountName)) {
            String subStr = accountName.substring(accountName.length() / 2 - 1, accountName.length() / 2 + 2);
            String newStr = accountName.replaceAll(subStr, "***");
            accountText.setText(newStr);
        }

        // 今日清理
        TextView todayText = findViewById(R.id.text_today_clean_size);
        new Thread(new CleanSizeTask(this, todayText, 0)).start();

        // 累计清理
        TextView totalText = findViewById(R.id.text_total_clean_size);
        totalCleanSize = AccountUtils.prefs.getLong("save_storage", 0);
        new Thread(new CleanSizeTask(this, totalText, 1)).start();

        // VIP状态
        vipLayout = findViewById(R.id.layout_vip);
        vipStatusText = findViewById(R.id.text_vip_status);
    }

    @Override
    public final void onResume() {
        super.onResume();
        boolean isVip = AccountUtils.prefs.getBoolean("is_login", false) && AccountUtils.prefs.getBoolean("vhastlsjdaio_ifasdlfsfwp", false);
        if (isVip) {
            vipStatusText.setText("永久会员");
            vipLayout.setOnClickListener(null);
        } else {
            vipStatusText.setText("立即购买");
            vipStatusText.setTextColor(getResources().getColor(R.color.main_color));
            vipLayout.setOnClickListener(new PersonalClickListener(this, 0));
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    public void onEditPassword(View view) {
        Intent intent = new Intent(this, EditPasswordActivity.class);
        startActivity(intent);
    }

    public void onLogout(View view) {
        UserUtils.logout();
        ToastUtils.show("退出成功");

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
