/*
 * Opens the file of a row's first item on click through ShortcutProcessActivity.openFile and the
 * clicked view's context. Only the file is stored.
 */
package app.cleaner.files;

import android.view.View;

import com.zenrefen.xbcleaner.ShortcutProcessActivity;

import java.io.File;

public class TimeLineOpenListener implements View.OnClickListener {
    public final File file;

    @Override
    public void onClick(View view) {
        ShortcutProcessActivity.openFile(file, view.getContext());
    }

    public TimeLineOpenListener(TimeLineAdapter owner, File file) {
        this.file = file;

    }
}
