/*
 * Shows a web questionnaire in a WebView below a toolbar titled with a fixed string; the toolbar's
 * up arrow closes the screen.
 */
package com.zenrefen.xbcleaner.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.zenrefen.xbcleaner.R;

import app.filebrowser.ThemedActivity;

public class QuestionnaireActivity extends ThemedActivity {

    public QuestionnaireActivity() {
        super(0);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_questionnaire);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("问卷调查");
        setSupportActionBar(toolbar);
        // Turning on the up arrow makes taps on it arrive as the home item in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl("https://wj.qq.com/s2/14205137/5f5a/");
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the up arrow is handled, by finishing the activity instead of navigating to a
        // parent; every other item goes to the superclass.
        if(menuItem.getItemId()==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
