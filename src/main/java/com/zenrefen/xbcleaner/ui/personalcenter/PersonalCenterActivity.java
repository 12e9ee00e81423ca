package com.zenrefen.xbcleaner.ui.personalcenter;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.db.AppDatabase;
import com.zenrefen.xbcleaner.server.ApiService;
import com.zenrefen.xbcleaner.server.IsLegal;
import com.zenrefen.xbcleaner.ui.editpwd.EditPasswordActivity;
import com.zenrefen.xbcleaner.ui.vipobtain.VIPObtainActivity;

import java.util.Calendar;

import app.filebrowser.ThemedActivity;
import app.main.storage.Preferences;
import app.util.AppUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PersonalCenterActivity extends ThemedActivity {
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


        // 注销账号
        TextView deleteAccountText = findViewById(R.id.text_delete_account);
        deleteAccountText.setPaintFlags(deleteAccountText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        deleteAccountText.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle("注销账号")
                .setMessage("注销后账号将被删除且无法恢复，确定注销吗？")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton("注销", (dialog, which) -> deleteAccount())
                .show());

        // 当前账号
        TextView accountText = findViewById(R.id.text_account);
        String accountName = Preferences.getAccount();
        if (!TextUtils.isEmpty(accountName)) {
            String hiddenPart = accountName.substring(accountName.length() / 2 - 1, accountName.length() / 2 + 2);
            String maskedAccount = accountName.substring(0, accountName.length() / 2 - 1) + "***" + accountName.substring(accountName.length() / 2 - 1 + hiddenPart.length());
            accountText.setText(maskedAccount);
        }

        // 今日清理
        TextView todayText = findViewById(R.id.text_today_clean_size);
        new Thread(() -> {
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            long today = AppDatabase.getInstance().cleanBytesLogDao().sumCleanSince(midnight.getTimeInMillis());
            runOnUiThread(() -> todayText.setText(AppUtils.formatSize(today)));
        }).start();

        // 累计清理
        TextView totalText = findViewById(R.id.text_total_clean_size);
        totalCleanSize = Preferences.prefs.getLong("save_storage", 0);
        new Thread(() -> {
            long total = totalCleanSize + AppDatabase.getInstance().cleanBytesLogDao().sumClean();
            runOnUiThread(() -> totalText.setText(AppUtils.formatSize(total)));
        }).start();

        // VIP状态
        vipLayout = findViewById(R.id.layout_vip);
        vipStatusText = findViewById(R.id.text_vip_status);
    }

    @Override
    public final void onResume() {
        super.onResume();
        boolean isVip = Preferences.prefs.getBoolean("is_login", false) && Preferences.prefs.getBoolean("vhastlsjdaio_ifasdlfsfwp", false);
        if (isVip) {
            vipStatusText.setText("永久会员");
            vipLayout.setOnClickListener(null);
        } else {
            vipStatusText.setText("立即购买");
            vipStatusText.setTextColor(getResources().getColor(R.color.main_color));
            vipLayout.setOnClickListener(v -> startActivity(new Intent(this, VIPObtainActivity.class)));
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
        Preferences.logout();
        AppUtils.showToast("退出成功");

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /** The delete-account confirmation: the server forgets the account, then it is logged out here. */
    public void deleteAccount() {
        ApiService.server().deleteAccount(new IsLegal(Preferences.getAccount(), Preferences.getDeviceName()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    Preferences.logout();
                    AppUtils.showToast("账号已注销");
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }, error -> AppUtils.showToast(ApiService.errorMessage(error)));
    }
}
