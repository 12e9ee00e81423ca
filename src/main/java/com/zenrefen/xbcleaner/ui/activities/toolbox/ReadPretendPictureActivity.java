/*
 * Shows a fixed layout under a toolbar whose up arrow closes the screen.
 */
package com.zenrefen.xbcleaner.ui.activities.toolbox;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.zenrefen.xbcleaner.R;

import app.filebrowser.ThemedActivity;

public final class ReadPretendPictureActivity extends ThemedActivity {
    public ReadPretendPictureActivity() {
        super(0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_pretend_picture);
        this.setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = this.getSupportActionBar();
        // 显示返回箭头：
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // After finish, the item still goes to the superclass, and its return value is
            // returned here instead of true.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
