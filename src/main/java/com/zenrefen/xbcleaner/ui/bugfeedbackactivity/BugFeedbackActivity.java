/*
 * Shows the saved bug log and lets the user copy it to the clipboard. The log is read
 * synchronously on the UI thread from the path kept in Preferences. The copy button is wired only
 * after that read succeeds, so when reading throws IOException the text view keeps its layout
 * default and tapping copy does nothing.
 */
package com.zenrefen.xbcleaner.ui.bugfeedbackactivity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;

import app.filebrowser.ThemedActivity;
import app.main.storage.Preferences;
import app.util.AppUtils;

import java.io.IOException;

public class BugFeedbackActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bug_feedback);

        TextView textView = findViewById(R.id.text_bug_msg);
        String filePath = Preferences.getBugLogPath();
        try {
            final String bugInfo = MainActivity.readTextFile(filePath);
            textView.setText(bugInfo);
            findViewById(R.id.button_copy_bug).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    // The label only describes the clip; the copied text is the log read when the
                    // screen opened, not a fresh read.
                    ClipData clip = ClipData.newPlainText("BUGINFO_XBCLEANER", bugInfo);
                    clipboard.setPrimaryClip(clip);
                    AppUtils.showToast("已复制");
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
