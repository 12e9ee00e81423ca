/*
 * Opens a sorted-file row. A directory starts PreviewFolderActivity with its path and an index
 * that picks the entry animation, and anything else goes to ShortcutProcessActivity.openFile. The
 * index depends on where the tapped row sits relative to the middle of the rows currently visible.
 */
package app.cleaner.files;

import android.content.Intent;
import android.view.View;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ShortcutProcessActivity;
import com.zenrefen.xbcleaner.ui.filecleanfragment.CleanAllSortedFileActivity;
import com.zenrefen.xbcleaner.ui.filecleanfragment.PreviewFolderActivity;

import java.io.File;

public class FolderOpenClickListener implements View.OnClickListener {
    public final CleanAllSortedFileActivity.FileAdapter adapter;
    public final File file;
    public final int position;

    public FolderOpenClickListener(CleanAllSortedFileActivity.FileAdapter adapter,
                                   File file, int position) {
        this.adapter = adapter;
        this.file = file;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (file.isDirectory()) {
            int firstVisibleItemPosition =
                    adapter.activity.layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition =
                    adapter.activity.layoutManager.findLastVisibleItemPosition();
            // Midpoint of the visible range; e.g. rows 10 to 20 visible gives 15, so rows up to 13
            // get index 1, rows 17 and above get index 2, and rows 14 to 16 get index 3.
            int midPosition = (firstVisibleItemPosition + lastVisibleItemPosition) / 2;
            Intent intent =
                    new Intent(adapter.activity, PreviewFolderActivity.class);
            intent.putExtra("folderPath", file.getAbsolutePath());
            // Each branch puts a different index extra and zoom animation; the band of one row on
            // either side of the midpoint keeps rows near the middle on the third animation.
            if (position < midPosition - 1) {
                intent.putExtra("index", 1);
                adapter.activity.startActivity(intent);
                adapter.activity.overridePendingTransition(
                        R.anim.zoom_enter1, R.anim.anim_nothing);
            } else if (position > midPosition + 1) {
                intent.putExtra("index", 2);
                adapter.activity.startActivity(intent);
                adapter.activity.overridePendingTransition(
                        R.anim.zoom_enter2, R.anim.anim_nothing);
            } else {
                intent.putExtra("index", 3);
                adapter.activity.startActivity(intent);
                adapter.activity.overridePendingTransition(
                        R.anim.zoom_enter, R.anim.anim_nothing);
            }
        } else {
            ShortcutProcessActivity.openFile(file, v.getContext());
        }
    }
}
