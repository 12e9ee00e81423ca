/*
 * Offers copy or move for a row of the sorted file list on long press and applies the result to
 * the activity's FileAdapter. A copy inserts a new FileSizeEntry with the source's size right
 * below the source, shifts checked positions below it, and gives the copy the source's
 * FileStore.fileIndex entry. A move swaps the row's File for the new path, re-keys its checked
 * entry to that path at the same position, and reports the rename through AppUtils.updatePath.
 * Only a failed move shows a message; a failed copy is ignored.
 */
package app.cleaner.files;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zenrefen.xbcleaner.ui.filecleanfragment.CleanAllSortedFileActivity;

import app.filebrowser.CopyDialog;
import app.filebrowser.FileMoveDialog;
import app.filebrowser.FileStore;
import app.util.AppUtils;

import java.io.File;
import java.util.Map;

public class SortedFileCopyMoveLongClickListener implements View.OnLongClickListener {
    public final CleanAllSortedFileActivity.FileAdapter adapter;
    public final int position;
    public final String path;
    public final File file;

    public SortedFileCopyMoveLongClickListener(CleanAllSortedFileActivity.FileAdapter fileAdapter,
                                               int position, String absolutePath, File file) {
        this.adapter = fileAdapter;
        this.position = position;
        this.path = absolutePath;
        this.file = file;
    }

    @Override
    public boolean onLongClick(final View v) {
        // Index 0 opens the copy dialog and index 1 the move dialog.
        final String[] items = new String[]{"复制到", "移动到"};
        new AlertDialog.Builder(v.getContext()).setSingleChoiceItems(items, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The chooser is dismissed first, so the copy or move dialog
                                // replaces it.
                                dialog.dismiss();
                                if (which == 0) {
                                    CopyDialog copyDialog = new CopyDialog();
                                    copyDialog.callback = new CopyDialog.CopyCallback() {
                                        @Override
                                        public void onSuccess(String resultPath) {
                                            AppUtils.showToast("复制成功");
                                            // The copy reuses the size stored on the source entry,
                                            // so no file length is read, and it lands at position
                                            // + 1, directly under its source.
                                            adapter.files.add(position + 1,
                                                    new FileSizeEntry(new File(resultPath),
                                                            adapter.files.get(position).size));
                                            adapter.notifyItemInserted(position + 1);
                                            // Checked rows below the copy moved down one place,
                                            // and rows from the copy on are rebound with it.
                                            for (Map.Entry<String, Integer> checked : adapter.activity.checkedIndexByPath.entrySet()) {
                                                // Example: copying row 4 while rows 3 and 6 are
                                                // checked leaves 3 at 3 and moves 6 to 7, since the
                                                // copy now sits at 5. Only values change, not keys,
                                                // so the key set stays the same during the loop.
                                                if (checked.getValue() > position) checked.setValue(checked.getValue() + 1);
                                            }
                                            adapter.notifyItemRangeChanged(position + 1, adapter.getItemCount());
                                            // The index entry is looked up by the captured path,
                                            // so the copy shows the same indexed size as its
                                            // source.
                                            FileStore.fileIndex.put(resultPath,
                                                    FileStore.fileIndex.get(path));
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
                                            // Only the File on the existing entry changes, so its
                                            // size and place in the list are kept.
                                            adapter.files.get(position).file = new File(newPath);
                                            // A checked entry moves to the new path and keeps this
                                            // row's position; an unchecked file stays unchecked.
                                            if (adapter.activity.checkedIndexByPath
                                                    .containsKey(file.getAbsolutePath())) {
                                                adapter.activity.checkedIndexByPath
                                                        .remove(file.getAbsolutePath());
                                                adapter.activity.checkedIndexByPath
                                                        .put(newPath, position);
                                            }
                                            adapter.notifyItemChanged(position);
                                            AppUtils.updatePath(file.getAbsolutePath(), newPath);
                                        }

                                        @Override
                                        public void onMoveFailed() {
                                            AppUtils.showToast("另存失败！");
                                        }
                                    };
                                    moveDialog.showMoveDialog(v.getContext(),
                                            file.getAbsolutePath());
                                }
                            }
                        })
                .show();
        // Returning true consumes the long press.
        return true;
    }
}
