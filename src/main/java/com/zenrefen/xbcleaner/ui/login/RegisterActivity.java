/*
 * Registration screen: onCreate hands the account and password fields to PasswordSaveListener on
 * the register button, and onDestroy disposes registerTask if it is still running.
 * encodeCredentials builds the request data. It makes a Base64 time token that also carries the
 * last three account characters, XOR-masked. It also makes a NewUser that keeps the account
 * unchanged and holds the XOR-masked, Base64-encoded password. The mask value comes from a native
 * method.
 */
package com.zenrefen.xbcleaner.ui.login;

import android.os.Bundle;
import android.util.Base64;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.server.ClientUser;
import com.zenrefen.xbcleaner.server.NewUser;

import java.nio.charset.StandardCharsets;

import app.filebrowser.ThemedActivity;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.observers.LambdaObserver;

public class RegisterActivity extends ThemedActivity {

    public LoadingDialog loadingDialog = null;
    public LambdaObserver<ClientUser> registerTask;
    public static final int initialFlag = 0;

    static {
        // The native library must be loaded before getRegSecret can be called; if loading fails,
        // class initialization throws.
        System.loadLibrary("secret");
    }

    public RegisterActivity() {
        super(0);
    }

    /**
     * Implemented natively; only its lowest 8 bits matter, because every use is cast to byte.
     */
    private static native int getRegSecret();

    @NonNull
    public static Pair<String, NewUser> encodeCredentials(String account, String password) {
        // Each digit of the millisecond time becomes its ASCII byte; for example "123" gives 49,
        // 50, 51, which encodes to "MTIz".
        char[] tokenChars = String.valueOf(System.currentTimeMillis()).toCharArray();
        byte[] timeBytes = new byte[tokenChars.length];

        for(int i = 0; i < tokenChars.length;i++) {
            timeBytes[i]=(byte) tokenChars[i];
        }

        String timeToken = android.util.Base64.encodeToString(timeBytes, android.util.Base64.NO_WRAP);

        int baseValue = getRegSecret();

        // Needs an account of at least three characters, or substring throws
        // StringIndexOutOfBoundsException.
        String lastThreeChar = account.substring(account.length() - 3);
        byte[] accountBytes = lastThreeChar.getBytes(StandardCharsets.UTF_8);

        // XOR with the same value is reversible, and the loop direction does not change the
        // result.
        for (int i = accountBytes.length - 1; i >= 0; i--) {
            accountBytes[i] = (byte) (accountBytes[i] ^ baseValue);


        }
        // Token layout: base64(time digits), then ".", then base64(masked account tail).
        timeToken = timeToken + "." + Base64.encodeToString(accountBytes, Base64.NO_WRAP);

        String newAccount = account;
        byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);

        for(int i = 0;i < passwordBytes.length;i++){
            passwordBytes[i] = (byte) (passwordBytes[i] ^ baseValue);
        }

        // 将byte数组转换为Base64字符串
        String newPassword = Base64.encodeToString(passwordBytes, Base64.NO_WRAP);

        NewUser newUser = new NewUser(newAccount, newPassword);

        // first is the time token and second the user with the masked password.
        return new Pair<>(timeToken, newUser);
    }

    @Override
    public void onDestroy() {
        // Disposing the pending register subscription stops its callbacks from reaching a
        // destroyed activity.
        if (registerTask != null && !registerTask.isDisposed()) {
            DisposableHelper.dispose(registerTask);
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_register);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View layoutRegister = findViewById(R.id.main);

        EditText account = findViewById(R.id.edit_account);
        EditText password = findViewById(R.id.edit_password);

        View registerButton = findViewById(R.id.text_register);

        registerButton.setOnClickListener(new PasswordSaveListener(this, account, password, layoutRegister, 1));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar up arrow is handled, and it closes the screen; other items return false
        // for default handling.
        if (menuItem.getItemId() != android.R.id.home) {
            return false;
        }
        finish();
        return true;
    }

}
