/*
 * Handles the popup menu for a row of a FileSortAdapter list, whose files are kept as path
 * strings. The move-out entry passes the path to the adapter's moveFile and shows a hint until the
 * user dismisses it for good through a preference flag. The delete entry sends folders to
 * FileCleaner and removes the row only when the callback reports that folder's path first. Plain
 * files are deleted directly with File.delete. After a removal, the shared removal and size
 * trackers receive the path.
 */
package app.file.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;

import app.main.storage.ListRemover;
import app.main.storage.Preferences;
import app.main.storage.SizeCalculator;
import j.f.a.clean.FileCleaner;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;

import androidx.appcompat.widget.PopupMenu;

import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹菜单监听器。
 */
public class FolderMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final FileSortAdapter adapter;
    public final int position;
    public final View anchorView;

    public FolderMenuListener(FileSortAdapter adapter, int position, View anchorView) {
        this.adapter = adapter;
        this.position = position;
        this.anchorView = anchorView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_move_out) {
            // 移出
            adapter.moveFile(adapter.files.get(position));

            // 提示一次性操作
            if (!Preferences.prefs.getBoolean("once_hint_move_out", false)) {
                new AlertDialog.Builder(adapter.fragment.getContext())
                        .setMessage("您也可以上滑移出")
                        .setPositiveButton("不再提醒", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Preferences.prefs.edit()
                                        .putBoolean("once_hint_move_out", true)
                                        .apply();
                            }
                        })
                        .show();
            }
            return true;
        } else if (id == R.id.menu_delete) {
            // 删除单独一个
            File file = new File(adapter.files.get(position));
            // Folders go through the cleaner, which reports its paths through a callback.
            // File.delete removes only files or empty folders.
            if (file.isDirectory()) {
                MainActivity activity = (MainActivity) anchorView.getContext();
                FileCleaner cleaner = new FileCleaner(activity);
                cleaner.cleanFile(file);
                cleaner.callback = new FileCleaner.Callback() {
                    @Override
                    public void onFinished(List<String> paths) {
                        // Success means the first reported path equals this folder's absolute
                        // path. An empty list or a different first path leaves the row and the
                        // trackers untouched.
                        if (paths.size() > 0 && paths.get(0).equals(file.getAbsolutePath())) {
                            AppUtils.showToast("删除成功");
                            adapter.files.remove(position);
                            adapter.notifyItemRemoved(position);
                            adapter.notifyItemRangeChanged(position, adapter.files.size());
                            ListRemover.Holder.INSTANCE.removePaths(paths);
                            SizeCalculator.Holder.INSTANCE.updateSizesAsync(paths);
                        }
                    }
                };
            } else {
                // A failed delete is silent: no toast appears and the row stays.
                boolean success = file.delete();
                if (success) {
                    adapter.files.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, adapter.files.size());
                    ListRemover.Holder.INSTANCE.removePath(file.getAbsolutePath());
                    ArrayList<String> paths = new ArrayList<>();
                    paths.add(file.getAbsolutePath());
                    SizeCalculator.Holder.INSTANCE.updateSizesAsync(paths);
                }
            }
            return true;
        }
        return false;
    }
}
