package com.zenrefen.xbcleaner.ui.editpwd;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zenrefen.xbcleaner.R;

import common.BaseActivity;

import password.PasswordSaveListener;

import q8.b_2;

import store.PasswordStore;

import t8.c_2;

import util.ActivityUtils;

public class EditPasswordActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;
    public PasswordStore passwordStore = null;
    public c_2 task;

    public EditPasswordActivity() {
        super(0);
    }

    @Override
    public final void onDestroy() {
        // task is null until something assigns it. Any pending task is handled before
        // super.onDestroy() runs.
        if (task != null && !task.b()) {
            b_2.b(task);
        }
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ActivityUtils.initActivity(this);

        View main = findViewById(R.id.main);
        EditText oldPasswordEditText = findViewById(R.id.edit_old_password);
        EditText newPasswordEditText = findViewById(R.id.edit_new_password);

        // Both password fields and the root view go to the listener along with DEFAULT_VALUE,
        // which is 0.
        findViewById(R.id.text_sure_ok).setOnClickListener(new PasswordSaveListener(this, oldPasswordEditText, newPasswordEditText, main, DEFAULT_VALUE));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        // Other items are reported as not handled here and are not passed to super.
        return false;
    }
}
