/*
 * Shows one of two bundled HTML agreements in a WebView, chosen by the "type" extra. The value 1,
 * which is the default, loads the privacy page, and 2 loads the user agreement, each with its own
 * toolbar title. Any other value leaves the toolbar untitled and the web view empty.
 */
package com.zenrefen.xbcleaner.ui.privacy;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.zenrefen.xbcleaner.R;

import app.filebrowser.ThemedActivity;

public class PrivacyActivity extends ThemedActivity {

    public PrivacyActivity() {
        super(0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        int type = getIntent().getIntExtra("type", 1);

        if (type == 1) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle("隐私协议");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            WebView webView = findViewById(R.id.web_view);
            webView.loadUrl("file:///android_asset/privacy.html");
        } else if (type == 2) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle("用户协议");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            WebView webView = findViewById(R.id.web_view);
            webView.loadUrl("file:///android_asset/user_agreement.html");
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) { // Default return event of Activity
        if (menuItem.getItemId() == android.R.id.home) {
            // The up arrow only closes the screen; the web view's page history is not walked back.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
