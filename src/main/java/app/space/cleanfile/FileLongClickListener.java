/*
 * On long press, opens a FileMoveDialog for the row's file. Once the move succeeds, it removes the
 * row, forgets the file's checked state, and reports the old and new paths to AppUtils.updatePath.
 * A failed move changes nothing.
 */
package app.space.cleanfile;

import android.view.View;

import com.zenrefen.xbcleaner.ui.spacefragment.cleanfileactivity.CleanFileActivity;

import app.filebrowser.FileMoveDialog;
import app.util.AppUtils;

import java.io.File;

public class FileLongClickListener implements View.OnLongClickListener {
    public final CleanFileActivity.FileAdapter adapter;
    public final int position;
    public final File file;
    public FileLongClickListener(CleanFileActivity.FileAdapter adapter, int position, File file)
    {
        this.adapter=adapter;
        this.position=position;
        this.file=file;
    }
    @Override
    public boolean onLongClick(View v) {
            final FileMoveDialog dialog = new FileMoveDialog();
            dialog.callback = new FileMoveDialog.MoveCallback() {
                @Override
                public void onMoveSucceeded(String newPath){

                    AppUtils.showToast("另存成功");
                    // position is the one captured at bind; the rows after it are then rebound so
                    // their listeners get their shifted positions.
                    adapter.items.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, adapter.items.size());
                    // Only a checked file counts toward the checked total, so the size is
                    // recomputed just in that case.
                    if (adapter.activity.checkedPaths.contains(file.getAbsolutePath())) {
                        adapter.activity.checkedPaths.remove(file.getAbsolutePath());
                        adapter.activity.updateCheckedSize();
                    }

                    AppUtils.updatePath(file.getAbsolutePath(), newPath);

                }

                @Override
                public void onMoveFailed() {

                }
            };
            dialog.showMoveDialog(v.getContext(), adapter.items.get(position).file.getAbsolutePath());
            // Returning true consumes the long press, so no click is delivered for it.
            return true;
    }
}
