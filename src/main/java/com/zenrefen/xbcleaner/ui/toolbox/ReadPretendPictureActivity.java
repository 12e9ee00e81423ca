/*
 * Shows a fixed layout under a toolbar whose up arrow closes the screen.
 */
package com.zenrefen.xbcleaner.ui.toolbox;

import android.os.Bundle;
import android.view.MenuItem;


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
        setSupportActionBar(this.findViewById(R.id.toolbar));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // finish is called, but the item still goes to the superclass, and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
