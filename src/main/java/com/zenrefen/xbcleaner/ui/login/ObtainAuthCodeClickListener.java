/*
 * Puts a fixed plain-text clip labeled email on the system clipboard and tells the user to send a
 * mail for the code. Nothing is sent and the form is not changed.
 */
package com.zenrefen.xbcleaner.ui.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import app.util.AppUtils;

/**
 * "获取验证码" of the register / reset-password screen: the auth code is asked for by mail, so the
 * click copies the support address (the one PurchaseActivity names) and says so.
 */
public class ObtainAuthCodeClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever was on the clipboard before.
        clipboard.setPrimaryClip(ClipData.newPlainText("email", "support@mail.example"));
        AppUtils.showToast("邮箱号已复制，请发送邮件获取验证码");
    }
}
