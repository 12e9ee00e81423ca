/*
 * Opens the tapped large-file row's file through ShortcutProcessActivity.openFile; the adapter
 * argument is not kept.
 */
package app.cleaner.files;

import android.view.View;

import com.zenrefen.xbcleaner.ShortcutProcessActivity;

import java.io.File;

public class ShortcutClickListener implements View.OnClickListener {
    public final File file;

    public ShortcutClickListener(BigFileAdapter adapter, File file) {
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        ShortcutProcessActivity.openFile(file, v.getContext());
    }
}
