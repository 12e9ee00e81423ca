/*
 * Opens the file through ShortcutProcessActivity.openFile when a duplicate-file child view is
 * tapped; the adapter argument is not kept.
 */
package app.cleaner.files;

import android.view.View;

import com.zenrefen.xbcleaner.ShortcutProcessActivity;

import java.io.File;

public class OpenFileClickListener implements View.OnClickListener {
    public final File file;

    public OpenFileClickListener(DuplicateGroupAdapter adapter, File file) {
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        ShortcutProcessActivity.openFile(file, v.getContext());
    }
}
