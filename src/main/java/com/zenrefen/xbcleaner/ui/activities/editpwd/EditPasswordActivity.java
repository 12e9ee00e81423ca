/*
 * Screen for changing the account password. The confirm button passes the old and new password
 * fields to a PasswordSaveListener, and any request stored in task is disposed when the screen is
 * destroyed.
 */
package com.zenrefen.xbcleaner.ui.activities.editpwd;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.server.ClientUser;
import com.zenrefen.xbcleaner.ui.login.PasswordSaveListener;
import com.zenrefen.xbcleaner.ui.login.LoadingDialog;

import app.filebrowser.ThemedActivity;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.observers.LambdaObserver;

public class EditPasswordActivity extends ThemedActivity {

    /**
     * The mode this screen passes to PasswordSaveListener.
     */
    public static final int DEFAULT_MODE = 0;

    public LoadingDialog passwordHelper = null;
    /**
     * This class never assigns it. If it is null or already disposed, there is nothing to cancel.
     */
    public LambdaObserver<ClientUser> task;

    public EditPasswordActivity() {
        super(0);
    }

    @Override
    public final void onDestroy() {
        //取消任务
        if (task != null && !task.isDisposed()) {
            // Disposing stops a pending result from reaching a destroyed screen.
            DisposableHelper.dispose(task);
        }
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View outLayoutView = findViewById(R.id.main);
        EditText oldPasswordView = findViewById(R.id.edit_old_password);
        EditText newPasswordView = findViewById(R.id.edit_new_password);

        //点击确定后验证密码
        findViewById(R.id.text_sure_ok).setOnClickListener(new PasswordSaveListener(this, oldPasswordView, newPasswordView, outLayoutView, EditPasswordActivity.DEFAULT_MODE));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Other items are reported as unhandled without asking the superclass.
        return false;
    }
}
