/*
 * Deletes one file of a duplicate group when its view is clicked. On success it drops the path
 * from the group list and the shared ListRemover record and rebinds that group's row. On failure
 * it only shows a toast.
 */
package app.cleaner.files;

import android.view.View;

import app.main.storage.FileUtils;
import app.main.storage.ListRemover;
import app.util.AppUtils;

import java.io.File;
import java.util.List;

public class DeleteClickListener implements View.OnClickListener {
    public final DuplicateGroupAdapter adapter;
    public final File file;
    /**
     * The group's paths as a raw List. remove(path) takes out only the first equal entry.
     */
    public final List groupPaths;
    public final String path;
    /**
     * The adapter position of the group's row, used to rebind it after a delete.
     */
    public final int index;
    public DeleteClickListener(DuplicateGroupAdapter adapter, File file, List groupPaths, String path, int index) {
        this.adapter = adapter;
        this.file = file;
        this.groupPaths = groupPaths;
        this.path = path;
        this.index = index;
    }
    @Override
    public void onClick(View view) {
        boolean deleteResult = FileUtils.deleteFile(file);
        if (deleteResult) {
            AppUtils.showToast("删除成功");
            // Removes the path from the group's list, then rebinds the group's row, then
            // ListRemover's record.
            groupPaths.remove(path);
            adapter.refreshGroupAt(index);
            ListRemover.Holder.INSTANCE.removePath(path);
        } else {
            AppUtils.showToast("删除失败!");
        }
    }
}
