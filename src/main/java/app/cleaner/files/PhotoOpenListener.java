/*
 * Opens one photo through ShortcutProcessActivity.openFile when its view is clicked, using that
 * view's context. Only the file is stored.
 */
package app.cleaner.files;

import android.view.View;

import com.zenrefen.xbcleaner.ShortcutProcessActivity;
import com.zenrefen.xbcleaner.ui.filecleanfragment.ClearPhotographActivity;

import java.io.File;

public class PhotoOpenListener implements View.OnClickListener {
    public final File file;

    @Override
    public void onClick(View view) {
        ShortcutProcessActivity.openFile(file, view.getContext());
    }

    public PhotoOpenListener(ClearPhotographActivity.PhotoGroupAdapter owner, File file) {
        this.file = file;
    }
}
