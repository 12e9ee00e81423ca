/*
 * Moves one file of the folder preview to a chosen place through FileMoveDialog. On success the
 * file's row is removed, later rows are rebound, and AppUtils.updatePath gets the old and new
 * paths. On failure only a toast is shown.
 */
package app.cleaner.files;

import android.view.View;

import app.filebrowser.FileMoveDialog;
import app.util.AppUtils;
import com.zenrefen.xbcleaner.ui.filecleanfragment.PreviewFolderActivity;

import java.io.File;

public class SaveCopyClickListener implements View.OnClickListener {
    public final PreviewFolderActivity.FileListAdapter adapter;
    /**
     * Fixed at construction, so it must still be the file's position in adapter.files when the
     * move succeeds.
     */
    public final int index;
    public final File file;
    public SaveCopyClickListener(PreviewFolderActivity.FileListAdapter adapter, int index, File file) {
        this.adapter = adapter;
        this.index = index;
        this.file = file;
    }
    @Override
    public void onClick(View view) {
        FileMoveDialog dialog = new FileMoveDialog();
        dialog.callback = new FileMoveDialog.MoveCallback() {
            @Override
            public void onMoveSucceeded(String targetPath) {
                AppUtils.showToast("另存成功");
                // The entry is removed from the backing list first, then the row removal is
                // reported through removeAt.
                adapter.files.remove(index);
                adapter.removeAt(index);
                // Rebinds the rows from index onward, so the rows after the removed one are bound
                // again at their new positions.
                adapter.notifyItemRangeChanged(index, adapter.files.size());

                AppUtils.updatePath(file.getAbsolutePath(), targetPath);
            }

            @Override
            public void onMoveFailed() {
                AppUtils.showToast("另存失败！");
            }
        };
        dialog.showMoveDialog(view.getContext(), file.getAbsolutePath());
    }
}
