/*
 * On long press of a duplicate-file child, opens the move dialog for that path. On success it
 * replaces the path in its group list at the same index, rebinds the group row and reports the
 * rename through AppUtils.updatePath. A failed move does nothing.
 */
package app.cleaner.files;

import android.view.View;

import app.filebrowser.FileMoveDialog;
import app.util.AppUtils;

import java.io.File;
import java.util.List;

public class SaveAsLongClickListener implements View.OnLongClickListener {
    public final DuplicateGroupAdapter adapter;
    public final List groupPaths;
    public final String path;
    public final int position;
    public final File file;

    public SaveAsLongClickListener(DuplicateGroupAdapter adapter, List groupPaths, String path, int position, File file) {
        this.adapter = adapter;
        this.groupPaths = groupPaths;
        this.path = path;
        this.position = position;
        this.file = file;
    }

    @Override
    public boolean onLongClick(View v) {
        FileMoveDialog moveDialog = new FileMoveDialog();
        moveDialog.callback = new FileMoveDialog.MoveCallback() {
            @Override
            public void onMoveFailed() {

            }

            @Override
            public void onMoveSucceeded(String newPath) {
                AppUtils.showToast("另存成功");
                // Replacing at the found index keeps the file's place in the group; the lookup
                // uses the path captured at bind time.
                int index = SaveAsLongClickListener.this.groupPaths.indexOf(SaveAsLongClickListener.this.path);
                SaveAsLongClickListener.this.groupPaths.remove(index);
                SaveAsLongClickListener.this.groupPaths.add(index, newPath);
                adapter.notifyItemChanged(position);
                AppUtils.updatePath(file.getAbsolutePath(), newPath);
            }
        };
        moveDialog.showMoveDialog(v.getContext(), path);
        return true;
    }
}
