/*
 * Shows the change-password form and wires its save button to PasswordSaveListener with both
 * fields, the root view and this screen's mode. If task holds an observer that is still live when
 * the screen is destroyed, it is disposed then.
 */
package com.zenrefen.xbcleaner.ui.editpwd;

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
     * Mode value that this screen passes to PasswordSaveListener.
     */
    public static final int CHANGE_PASSWORD_MODE = 0;
    public LoadingDialog loadingDialog = null;
    public LambdaObserver<ClientUser> task;

    public EditPasswordActivity() {
        super(0);
    }

    @Override
    public final void onDestroy() {
        // Disposing keeps a running request from delivering its result to a destroyed activity.
        if (task != null && !task.isDisposed()) {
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


        View main = findViewById(R.id.main);
        EditText oldPasswordEditText = findViewById(R.id.edit_old_password);
        EditText newPasswordEditText = findViewById(R.id.edit_new_password);

        // Both password fields and the root view go to the listener along with CHANGE_PASSWORD_MODE,
        // which is 0.
        findViewById(R.id.text_sure_ok).setOnClickListener(new PasswordSaveListener(this, oldPasswordEditText, newPasswordEditText, main, CHANGE_PASSWORD_MODE));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        // Other items are reported as unhandled without calling super.
        return false;
    }
}
