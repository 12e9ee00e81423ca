/*
 * Validates the two fields, encodes them, shows a loading dialog and sends the login call through
 * RxJava, with the request on the io scheduler and the result handled on the main thread. The
 * LambdaObserver kept in loginTask lets onDestroy dispose it, so a late response is not delivered
 * to a closed screen. On failure the server's error text is shown and the screen stays open for
 * another try.
 */
package com.zenrefen.xbcleaner.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.widget.EditText;


import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.server.ApiService;
import com.zenrefen.xbcleaner.server.ClientUser;
import com.zenrefen.xbcleaner.server.NewUser;

import app.filebrowser.ThemedActivity;
import app.main.storage.Preferences;
import app.util.AppUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Sign-in screen: opened by the settings' and SpaceFragment's personal_center entry when nobody is
 * signed in, and by VIPObtainActivity's text_login_first. Account and password go to the server encoded
 * as for registering (RegisterActivity.encodeCredentials); on success Preferences keeps the account
 * (is_login) and the screen closes. text_register and text_forget_password open the screens beside it.
 */
public class LoginActivity extends ThemedActivity {
    public LambdaObserver<ClientUser> loginTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        EditText account = findViewById(R.id.edit_account);
        EditText password = findViewById(R.id.edit_password);
        // Only the account is trimmed; the password is sent exactly as typed, spaces included.
        findViewById(R.id.text_login).setOnClickListener(v -> login(account.getText().toString().trim(), password.getText().toString()));
        findViewById(R.id.text_register).setOnClickListener(v -> startActivity(new Intent(this, RegisterActivity.class)));
        findViewById(R.id.text_forget_password).setOnClickListener(v -> startActivity(new Intent(this, RegisterAndResetPWDActivity.class)));
    }

    public void login(String account, String password) {
        // Checks run in order, empties first and then the 3-character minimum. For example, "ab"
        // passes the first check and fails the second, and neither failure reaches the server.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            AppUtils.showToast("账号和密码不能为空");
            return;
        }
        if (account.length() < 3) {
            AppUtils.showToast("账号至少3个字符");
            return;
        }
        Pair<String, NewUser> credentials = RegisterActivity.encodeCredentials(account, password);
        LoadingDialog loading = LoadingDialog.getInstance(this);
        loading.show();
        // Both callbacks dismiss the dialog first so it never stays up after a reply; the
        // completion and subscribe hooks do nothing.
        loginTask = new LambdaObserver<>(user -> {
            loading.dismiss();
            // Stores the account, saveStorage value and VIP flag taken from the server's reply.
            Preferences.login(user.getAccount(), user.getSaveStorage(), user.isVIP());
            AppUtils.showToast("登录成功");
            finish();
        }, error -> {
            loading.dismiss();
            AppUtils.showToast(ApiService.errorMessage(error));
        }, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        // subscribeOn moves the network call off the main thread, and observeOn brings the
        // callbacks back to it so they can touch views.
        ApiService.server().login(credentials.first, credentials.second)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(loginTask);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Disposing stops the callbacks once the activity is gone, so neither finish nor the
        // dialog is touched on a destroyed screen.
        if (loginTask != null && !loginTask.isDisposed()) {
            DisposableHelper.dispose(loginTask);
        }
        super.onDestroy();
    }
}
