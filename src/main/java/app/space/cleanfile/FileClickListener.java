/*
 * Opens a clean-file row on click. A folder is pushed onto the activity's pathStack and loaded
 * into the same adapter, and any other file is handed to ShortcutProcessActivity.openFile with the
 * view's context.
 */
package app.space.cleanfile;

import android.view.View;

import com.zenrefen.xbcleaner.ShortcutProcessActivity;
import com.zenrefen.xbcleaner.ui.spacefragment.cleanfileactivity.CleanFileActivity;

import java.io.File;

public class FileClickListener implements View.OnClickListener{
    public final CleanFileActivity.FileAdapter adapter;
    public final File file;
    public FileClickListener(CleanFileActivity.FileAdapter adapter, File file){
        this.adapter=adapter;
        this.file=file;
    }
    @Override
    public void onClick(View v) {
        if (file.isDirectory()) {
            adapter.activity.pathStack.add(file);
            adapter.loadDirectory(file);
        } else {
            ShortcutProcessActivity.openFile(file,v.getContext());
        }
    }
}
