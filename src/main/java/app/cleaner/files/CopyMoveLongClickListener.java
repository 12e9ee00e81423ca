/*
 * Offers a copy-or-move choice for a large-file row on long press and applies the result to
 * BigFileAdapter. A copy inserts a new unchecked PathState right after the source row and gives
 * the copy the source's FileStore.fileIndex entry. A move rewrites the row's path in place,
 * carries its checked entry over to the new path, and reports the rename through
 * AppUtils.updatePath. Failures from either dialog are ignored.
 */
package app.cleaner.files;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.filebrowser.CopyDialog;
import app.filebrowser.FileMoveDialog;
import app.filebrowser.FileStore;
import app.util.AppUtils;

import java.io.File;

public class CopyMoveLongClickListener implements View.OnLongClickListener {
    public final BigFileAdapter adapter;
    public final int position;
    public final PathState item;
    public final String path;
    public final File file;

    public CopyMoveLongClickListener(BigFileAdapter adapter, int position, PathState item, String path, File file) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
        this.path = path;
        this.file = file;
    }

    @Override
    public boolean onLongClick(final View v) {
        // Index 0 of this array leads to the copy dialog and index 1 to the move dialog, matching
        // the which checks below.
        final String[] items = new String[]{"复制到", "移动到"};
        // No item is preselected (-1), so the callback fires only once the user picks one.
        new AlertDialog.Builder(v.getContext()).setSingleChoiceItems(items, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The chooser closes before the next dialog opens, so only one
                                // dialog is on screen.
                                dialog.dismiss();
                                if (which == 0) {
                                    CopyDialog copyDialog = new CopyDialog();
                                    copyDialog.callback = new CopyDialog.CopyCallback() {
                                        @Override
                                        public void onSuccess(String resultPath) {
                                            AppUtils.showToast("复制成功");
                                            PathState state = new PathState(resultPath, false);
                                            // Inserting at position + 1 puts the copy directly
                                            // under its source; e.g. copying the row at 2 adds the
                                            // copy at 3 and moves the old row 3 to 4.
                                            adapter.items.add(position + 1, state);
                                            adapter.notifyItemInserted(position + 1);
                                            // Rows from the copy on are rebound with their new
                                            // positions.
                                            adapter.notifyItemRangeChanged(position + 1, adapter.getItemCount());
                                            // The copy takes the same index entry as its source,
                                            // so its row shows the same size and, once checked,
                                            // adds the same amount to getSelectedSize.
                                            FileStore.fileIndex.put(resultPath, FileStore.fileIndex.get(item.path));
                                        }

                                        @Override
                                        public void onFailure() {
                                        }
                                    };
                                    copyDialog.showCopyDialog(v.getContext(), path);
                                } else if (which == 1) {
                                    FileMoveDialog moveDialog = new FileMoveDialog();
                                    moveDialog.callback = new FileMoveDialog.MoveCallback() {
                                        @Override
                                        public void onMoveSucceeded(String newPath) {
                                            AppUtils.showToast("另存成功");
                                            // The row keeps its PathState object and only the path
                                            // changes, so its checked flag survives the move.
                                            item.path = newPath;
                                            // The checked entry is re-keyed under the new path
                                            // with its old value, so the row stays selected under
                                            // its new path.
                                            if (adapter.checkedPaths.containsKey(file.getAbsolutePath()))
                                                adapter.checkedPaths.put(newPath, adapter.checkedPaths.remove(file.getAbsolutePath()));
                                            adapter.notifyItemChanged(position);
                                            AppUtils.updatePath(file.getAbsolutePath(), newPath);
                                        }

                                        @Override
                                        public void onMoveFailed() {
                                        }
                                    };
                                    moveDialog.showMoveDialog(v.getContext(), path);
                                }
                            }
                        })
                .show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
