/*
 * Takes the JSON text passed in the intent extra "json", re-indents it, and shows it in the
 * layout's text view; onBackClick is a click handler that only goes back.
 */
package com.zenrefen.xbcleaner.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenrefen.xbcleaner.R;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonReaderActivity extends AppCompatActivity {

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_json_reader);

        String json = getIntent().getStringExtra("json");

        // With no extra, or an empty one, no parsing is tried and the layout keeps its default
        // text.
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            // toString(9) puts nine spaces per nesting level, so {"a":{"b":1}} prints "a" at nine
            // spaces and "b" at eighteen, one key per line.
            String formatJsonStr = jsonObject.toString(9);

            TextView textView = findViewById(R.id.text_view);
            textView.setText(formatJsonStr);

        } catch (JSONException err) {
            // Text that is not a JSON object, such as an array or malformed input, is only logged,
            // and the view keeps its default content.
            err.printStackTrace();
        }
    }
}
