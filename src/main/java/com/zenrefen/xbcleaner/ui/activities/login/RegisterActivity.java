/*
 * Shows the registration screen and hands the account and password fields to a
 * PasswordSaveListener, which runs when the register text is tapped. encryptCredentials builds the
 * registration payload: a mark made of the Base64 timestamp and the XOR-masked last three account
 * characters, joined by a dot, plus a NewUser holding the account and the XOR-masked Base64
 * password. The XOR byte comes from the native getRegSecret, whose library the static initializer
 * loads when the class is first used. A running registration, held in registerTask, is disposed
 * when the activity is destroyed.
 */
package com.zenrefen.xbcleaner.ui.activities.login;

import android.os.Bundle;
import android.util.Base64;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.server.ClientUser;
import com.zenrefen.xbcleaner.server.NewUser;
import com.zenrefen.xbcleaner.ui.login.PasswordSaveListener;
import com.zenrefen.xbcleaner.ui.login.LoadingDialog;

import java.nio.charset.StandardCharsets;

import app.filebrowser.ThemedActivity;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.observers.LambdaObserver;

public class RegisterActivity extends ThemedActivity {

    public static final int REGISTER_FLAG = 0;
    public LoadingDialog registerListener = null;
    /**
     * Holds the running registration subscription, so onDestroy can cancel it.
     */
    public LambdaObserver<ClientUser> registerTask;

    public RegisterActivity() {
        super(0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        /*
          设置toolbar。
         */
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示返回键

        /*
          设置状态栏。
         */

        View rootView = findViewById(R.id.main);
        EditText accountEditText = findViewById(R.id.edit_account);
        EditText passwordField = findViewById(R.id.edit_password);
        TextView registerTextView = findViewById(R.id.text_register);
        // The listener receives both fields and the root view, along with mode 1.
        registerTextView.setOnClickListener(new PasswordSaveListener(this, accountEditText, passwordField, rootView, 1));
    }

    //返回键
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Other menu items are not handled here and return false.
        return false;
    }

    @Override
    public final void onDestroy() {

        // Disposing stops the registration result from reaching an activity that is being
        // destroyed.
        if (registerTask != null && !registerTask.isDisposed()) {
            DisposableHelper.dispose(registerTask);
        }

        super.onDestroy();
    }

    //注册提交前对注册数据进行异或混淆并编码
    public static Pair<String, NewUser> encryptCredentials(String account, String password) {
        // 获取当前时间戳（毫秒级）
        long timestamp = System.currentTimeMillis();

        // 把时间戳的字符串使用Base64编码
        String encodedTimestamp = Base64.encodeToString(String.valueOf(timestamp).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        // 取账号的最后三个字符
        byte[] xorResultBytes = account.substring(account.length() - 3).getBytes(StandardCharsets.UTF_8);

        // The mask is read from the native library on every call.
        int secret = getRegSecret();

        // The account must have at least three characters, or substring throws
        // StringIndexOutOfBoundsException; for "alice" the bytes of "ice" are masked. Compound ^=
        // narrows to byte, so only the low 8 bits of secret affect the result.
        for (int i = 0; i < xorResultBytes.length; i++) {
            xorResultBytes[i] ^= secret; // 异或字节
        }

        // 将异或结果转换为Base64编码的字符串
        String xorResult = Base64.encodeToString(xorResultBytes, Base64.NO_WRAP);

        // The Base64 alphabet has no ".", so the two parts can always be split at the dot.
        String validMark = encodedTimestamp + "." + xorResult;

        // 对密码进行异或操作
        byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);
        // Every UTF-8 byte of the password is XORed with the same low byte of secret, so masking
        // twice restores the original bytes.
        for (int i = 0; i < passwordBytes.length; i++) {
            passwordBytes[i] ^= secret; // 异或字节
        }

        // 将异或结果转换为Base64编码的字符串
        String obfuscatedPassword = Base64.encodeToString(passwordBytes, Base64.NO_WRAP);

        // The account is sent as given; only the password is masked.
        NewUser user = new NewUser(account, obfuscatedPassword);

        return new Pair<>(validMark, user);
    }

    static {
        // Loaded in the static initializer, so the library is in place before getRegSecret can be
        // called.
        System.loadLibrary("secret");
    }
    private static native int getRegSecret();
}//end RegisterActivity
