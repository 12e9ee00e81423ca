/*
 * One click handler shared by four screens. It hides the keyboard, validates the two fields,
 * builds either a register call or a change-password call, shows a loading dialog, and subscribes
 * on io with results on the main thread. Which screen field keeps the observer depends on the
 * activity's runtime class; the last branch casts to the ui.activities.editpwd activity. Success
 * shows a toast and closes the screen; failure shows the server message.
 */
package com.zenrefen.xbcleaner.ui.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zenrefen.xbcleaner.server.ApiService;
import com.zenrefen.xbcleaner.server.ClientUser;
import com.zenrefen.xbcleaner.server.NewUser;
import com.zenrefen.xbcleaner.ui.editpwd.EditPasswordActivity;

import app.main.storage.Preferences;
import app.util.AppUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * The submit button of the register screen (mode 1: account, password) and of the change-password
 * screen (mode 0: old, new password of the signed-in account), both twins of each. The passwords go
 * to the server encoded by RegisterActivity.encodeCredentials; the request is kept in the screen's
 * task field, which onDestroy disposes.
 */
public class PasswordSaveListener implements View.OnClickListener {
    private final Activity activity;
    private final EditText firstInput;
    private final EditText secondInput;
    private final View root;
    private final int mode;

    public PasswordSaveListener(Activity activity, EditText firstInput, EditText secondInput, View root, int mode) {
        this.activity = activity;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.root = root;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(root.getWindowToken(), 0);
        // Only the first field is trimmed, so in mode 0 the old password loses its edge spaces
        // while the new one keeps them.
        String firstText = firstInput.getText().toString().trim();
        String secondText = secondInput.getText().toString();
        if (TextUtils.isEmpty(firstText) || TextUtils.isEmpty(secondText)) {
            AppUtils.showToast(mode == 1 ? "账号和密码不能为空" : "密码不能为空");
            return;
        }
        // The 3-character minimum applies only when registering; in mode 0 the first field is a
        // password.
        if (mode == 1 && firstText.length() < 3) {
            AppUtils.showToast("账号至少3个字符");
            return;
        }
        // Change-password uses the stored account, so it needs a signed-in user.
        String account = mode == 1 ? firstText : Preferences.getAccount();
        Pair<String, NewUser> credentials = RegisterActivity.encodeCredentials(account, mode == 1 ? secondText : firstText);
        // In mode 1 the pair carries the account and password. In mode 0 it carries the account
        // and old password, and the new password, encoded with the same account, is sent as the
        // third argument.
        Observable<ClientUser> call = mode == 1
                ? ApiService.server().register(credentials.first, credentials.second)
                : ApiService.server().changePassword(credentials.first, credentials.second,
                        RegisterActivity.encodeCredentials(account, secondText).second.getPassword());
        LoadingDialog loading = LoadingDialog.getInstance(activity);
        loading.show();
        LambdaObserver<ClientUser> task = new LambdaObserver<>(user -> {
            loading.dismiss();
            AppUtils.showToast(mode == 1 ? "注册成功，请登录" : "密码修改成功");
            activity.finish();
        }, error -> {
            loading.dismiss();
            AppUtils.showToast(ApiService.errorMessage(error));
        }, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        // Stored before subscribe so the screen's onDestroy can dispose the call even while it is
        // still running.
        if (activity instanceof RegisterActivity) ((RegisterActivity) activity).registerTask = task;
        else if (activity instanceof com.zenrefen.xbcleaner.ui.activities.login.RegisterActivity)
            ((com.zenrefen.xbcleaner.ui.activities.login.RegisterActivity) activity).registerTask = task;
        else if (activity instanceof EditPasswordActivity) ((EditPasswordActivity) activity).task = task;
        else ((com.zenrefen.xbcleaner.ui.activities.editpwd.EditPasswordActivity) activity).task = task;
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(task);
    }
}
