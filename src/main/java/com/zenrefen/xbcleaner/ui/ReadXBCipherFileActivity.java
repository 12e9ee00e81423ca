/*
 * Decrypts the .xb file named in the intent into a temporary file in the cache directory on a
 * worker thread. Then, on the UI thread, it shows that copy as an image or as UTF-8 text, chosen
 * by the temp file's name. The tempFile field is shared by the worker, the UI callback and
 * onDestroy, which deletes the copy.
 */
package com.zenrefen.xbcleaner.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.filebrowser.ThemedActivity;
import app.util.AppUtils;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.utils.XBCipher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Shows the plain content of the .xb file named by extra "xb_file_path" (text or picture). */
public final class ReadXBCipherFileActivity extends ThemedActivity {

    /**
     * Set by the worker thread once the temp file is created and null before that; onDestroy
     * deletes it only when it is set.
     */
    public File tempFile;

    public ReadXBCipherFileActivity() {
        super(0);
    }

    public final void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public final void onCreate(Bundle args) {
        super.onCreate(args);

        setContentView(R.layout.activity_read_xbcipher_file);

        String xbFilePath = getIntent().getStringExtra("xb_file_path");

        // Decrypted off the UI thread into a temp file (deleted in onDestroy), then shown; a file
        // that is not .xb gets XBCipher's refusal.
        new Thread(() -> {
            String text;
            try {
                String name = new File(xbFilePath).getName();
                // The suffix is the file name without its last three characters, so "photo.jpg.xb"
                // gives a temp name like "xb_<digits>photo.jpg", keeping the inner extension that
                // AppUtils.isImage checks later.
                tempFile = File.createTempFile("xb_", name.substring(0, name.length() - ".xb".length()), getCacheDir());
                XBCipher.decryptFileTo(new File(xbFilePath), tempFile);
                text = new String(Files.readAllBytes(tempFile.toPath()), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // A null text marks failure, so the UI callback below does nothing and the toast
                // is all the user sees.
                text = null;
                String message = e.getMessage();
                runOnUiThread(() -> AppUtils.showToast(message));
            }
            String content = text;
            runOnUiThread(() -> {
                // The activity may have been destroyed while decryption ran, so its views are not
                // touched in that case.
                if (content == null || isDestroyed()) {
                    return;
                }
                // Image files are loaded from the temp file URI into a view that starts hidden;
                // all other files show the decoded text.
                if (AppUtils.isImage(tempFile.getName())) {
                    ImageView image = findViewById(R.id.image_content);
                    image.setVisibility(View.VISIBLE);
                    image.setImageURI(Uri.fromFile(tempFile));
                } else {
                    ((TextView) findViewById(R.id.text_content)).setText(content);
                }
            });
        }).start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Removes the decrypted copy so the plain content does not stay in the cache after the
        // screen closes.
        if(tempFile != null) {
            tempFile.delete();
        }
    }

}
