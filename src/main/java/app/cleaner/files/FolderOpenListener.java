/*
 * Handles a click on one row of the folder preview. A directory is loaded into the same adapter,
 * so browsing stays inside the list. Any other file is handed to ShortcutProcessActivity.openFile
 * with the clicked view's context.
 */
package app.cleaner.files;

import android.view.View;

import com.zenrefen.xbcleaner.ShortcutProcessActivity;
import com.zenrefen.xbcleaner.ui.filecleanfragment.PreviewFolderActivity;

import java.io.File;

public class FolderOpenListener implements View.OnClickListener {
    public final PreviewFolderActivity.FileListAdapter adapter;
    public final File file;

    public FolderOpenListener(PreviewFolderActivity.FileListAdapter adapter, File file) {
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public void onClick(View view) {
        if (file.isDirectory()) {
            adapter.loadFolder(file);
        } else {
            ShortcutProcessActivity.openFile(file, view.getContext());
        }
    }
}
