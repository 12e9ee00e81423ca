/*
 * Shows the screen for registration or password reset: a toolbar with an up button that closes the
 * activity, and an obtain-auth-code link whose click is handled by ObtainAuthCodeClickListener.
 */
package com.zenrefen.xbcleaner.ui.activities.login;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenrefen.xbcleaner.R;

import app.filebrowser.ThemedActivity;

import com.zenrefen.xbcleaner.ui.login.ObtainAuthCodeClickListener;

public class RegisterAndResetPWDActivity extends ThemedActivity {

    public static final int RESULT_FLAG = 0;

    public RegisterAndResetPWDActivity() {
        super(0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_and_reset_pwd);

        //设置toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示返回键

        TextView obtainAuthCodeTextView = findViewById(R.id.text_obtain_auth_code);
        // The listener is created without arguments, so it gets everything it needs from the
        // clicked view.
        obtainAuthCodeTextView.setOnClickListener(new ObtainAuthCodeClickListener());
    }

    //返回键
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes this screen and returns to the previous one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

}//end RegisterAndResetPWDActivity
