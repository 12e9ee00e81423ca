/*
 * Shows the text of a bug report and lets the user copy it. onCreate reads a file path from the
 * "have_bug" preference, loads that file with MainActivity.readTextFile, shows its text and arms a
 * copy button that puts the same text on the clipboard.
 */
package com.zenrefen.xbcleaner.ui.activities.bugfeedbackactivity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;

import java.io.IOException;

import app.filebrowser.ThemedActivity;
import app.main.storage.Preferences;

public class BugFeedbackActivity extends ThemedActivity {

    public BugFeedbackActivity() {
        super(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bug_feedback);
        TextView textView = findViewById(R.id.text_bug_msg);
        SharedPreferences pref = Preferences.prefs;
        // The preference "have_bug" holds the path that readTextFile reads; it is null if
        // nothing was stored.
        String path = pref.getString("have_bug", null);
        try {
            // If reading throws, the exception is only printed: the text view stays as the layout
            // left it and the copy button gets no listener.
            String bugMsg = MainActivity.readTextFile(path);
            textView.setText(bugMsg);
            findViewById(R.id.button_copy_bug).setOnClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The button copies the text as read at creation time, not what the view shows
                // later.
                ClipData data = ClipData.newPlainText("text", bugMsg);
                clipboard.setPrimaryClip(data);
                Toast.makeText(this, "复制信息成功", Toast.LENGTH_SHORT).show();
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
