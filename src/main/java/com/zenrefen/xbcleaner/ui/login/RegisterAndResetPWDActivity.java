/*
 * Screen with a toolbar up arrow and an obtain auth code text; ObtainAuthCodeClickListener handles
 * that text's clicks, and the up arrow finishes the activity.
 */
package com.zenrefen.xbcleaner.ui.login;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;


import com.zenrefen.xbcleaner.R;

import app.filebrowser.ThemedActivity;

public class RegisterAndResetPWDActivity extends ThemedActivity {

    public static final int initialFlag = 0;

    public RegisterAndResetPWDActivity() {
        super(0);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_register_and_reset_pwd);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView obtainAuthCodeTextView = findViewById(R.id.text_obtain_auth_code);

        obtainAuthCodeTextView.setOnClickListener(new ObtainAuthCodeClickListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home item is consumed, and finish returns to the previous screen; other items
        // fall through with false.
        if (menuItem.getItemId() != android.R.id.home) {
            return false;
        }
        finish();
        return true;
    }

}
