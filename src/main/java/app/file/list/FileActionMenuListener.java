/*
 * Carries out the popup-menu actions for one row of a FileListAdapter, always acting on the item
 * at the position captured at construction. The pinned and userDefined flags, also captured then,
 * decide whether the pin and custom-clean entries add or remove the path in the shared FileStore
 * sets. Each changed set is then written whole to a private app file with Java serialization. The
 * other entries open the file, offer an app chooser, rename, mark the file as the paste source,
 * save it elsewhere through FileMoveDialog, delete it or create a desktop shortcut. Each handled
 * entry returns true, and an unknown ID returns false.
 */
package app.file.list;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.FileProvider;

import app.filebrowser.FileMoveDialog;
import app.filebrowser.FileStore;
import app.main.storage.FileUtils;
import app.main.storage.IconLoader;
import app.main.storage.ListRemover;
import app.main.storage.SizeCalculator;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ShortcutProcessActivity;
import com.zenrefen.xbcleaner.ui.filesortfragment.FileSortFragment;

import androidx.appcompat.widget.PopupMenu;

import app.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 文件列表菜单监听器。
 */
public class FileActionMenuListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * Every action reads from and edits this adapter's items list, which position indexes into.
     */
    public final FileListAdapter adapter;
    public final int position;
    /**
     * When true, the pin entry removes the path from FileStore.pinnedPaths instead of adding it.
     */
    public final boolean pinned;
    public final View anchorView;
    /**
     * When true, the custom-clean entry removes the path from FileStore.userDefinedPaths instead
     * of adding it.
     */
    public final boolean userDefined;

    public FileActionMenuListener(FileListAdapter adapter,
                                   int position,
                                   boolean pinned,
                                   View anchorView,
                                   boolean userDefined) {
        this.adapter = adapter;
        this.position = position;
        this.pinned = pinned;
        this.anchorView = anchorView;
        this.userDefined = userDefined;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_add_in_user_defined_clear) {
            // 加入自定义清理
            String path = adapter.items.get(position).file.getAbsolutePath();
            if (!userDefined) {
                FileStore.userDefinedPaths.add(path);
            } else {
                FileStore.userDefinedPaths.remove(path);
            }
            // The whole set is rewritten, replacing the previous file content. A write failure is
            // only printed, which leaves the in-memory set changed but not saved.
            try {
                ObjectOutputStream oos = new ObjectOutputStream(
                        adapter.fragment.getContext().openFileOutput("user_defined_clear_files", Context.MODE_PRIVATE));
                oos.writeObject(FileStore.userDefinedPaths);
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        } else if (id == R.id.menu_top) {
            // 置顶
            String path = adapter.items.get(position).file.getAbsolutePath();
            String message;
            if (!pinned) {
                FileStore.pinnedPaths.add(path);
                message = "已置顶";
            } else {
                FileStore.pinnedPaths.remove(path);
                message = "已取消置顶";
            }
            AppUtils.showToast(message);
            // Reloading the parent folder rebuilds the row list so the new pin state shows; the
            // set is saved only after that.
            adapter.loadDirectory(adapter.items.get(position).file.getParentFile());
            try {
                ObjectOutputStream oos = new ObjectOutputStream(
                        adapter.fragment.getContext().openFileOutput("top_files", Context.MODE_PRIVATE));
                oos.writeObject(FileStore.pinnedPaths);
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        } else if (id == R.id.menu_open_file) {
            // 打开
            ShortcutProcessActivity.openFile(adapter.items.get(position).file, adapter.fragment.getContext());
            return true;
        } else if (id == R.id.menu_choose_open_manner) {
            // 选择打开方式
            File file = adapter.items.get(position).file;
            Context context = adapter.fragment.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The content URI comes from the FileProvider registered under the app package name
            // plus .provider, and its MIME type is asked of the content resolver.
            Uri uri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(uri, context.getContentResolver().getType(uri));
            // NEW_TASK is needed when starting from a non-Activity
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the chosen app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, "选择软件打开");
            try {
                context.startActivity(chooser);
            } catch (ActivityNotFoundException e) {
                AppUtils.showToast("没有可以打开此类型文件的软件");
            }
            return true;
        } else if (id == R.id.menu_rename) {
            // 重命名
            FileListAdapter.showRenameDialog(adapter, position);
            return true;
        } else if (id == R.id.menu_copy) {
            // 复制到
            FileSortFragment fragment = adapter.fragment;
            File src = adapter.items.get(position).file;
            // Only the static paste source and the visibility flag are recorded here, and the
            // paste bar is shown. No file is copied in this handler.
            FileSortFragment.pasteSource = src;
            FileSortFragment.pasteVisible = true;
            fragment.pasteLayout.setVisibility(View.VISIBLE);
            return true;
        } else if (id == R.id.menu_save_other) {
            // 另存为
            FileMoveDialog dialog = new FileMoveDialog();
            dialog.callback = new FileMoveDialog.MoveCallback() {
                @Override
                public void onMoveSucceeded(String targetPath) {
                    AppUtils.showToast("另存成功");
                    String fromPath = adapter.items.get(position).file.getAbsolutePath();
                    adapter.items.remove(position);
                    adapter.notifyItemRemoved(position);
                    // The rows after the removed one shift up, so their bindings are refreshed.
                    // For example, removing row 2 of 6 leaves 5 items and rebinds from row 2 for a
                    // count of 5.
                    adapter.notifyItemRangeChanged(position, adapter.items.size());
                    AppUtils.updatePath(fromPath, targetPath);
                }

                @Override
                public void onMoveFailed() {
                    AppUtils.showToast("另存失败！");
                }
            };
            dialog.showMoveDialog(anchorView.getContext(), adapter.items.get(position).file.getAbsolutePath());
            return true;
        } else if (id == R.id.menu_delete) {
            // 删除单独一个
            File file = adapter.items.get(position).file;
            String path = file.getAbsolutePath();
            boolean success = FileUtils.deleteFile(file);
            // The list and the shared removal and size trackers change only when deleteFile
            // reports success; on failure the row stays.
            if (success) {
                AppUtils.showToast("删除成功");
                adapter.items.remove(position);
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, adapter.items.size());
                ListRemover.Holder.INSTANCE.removePath(path);
                ArrayList<String> paths = new ArrayList<>();
                paths.add(path);
                // The size tracker takes a list, so the single path is wrapped in one.
                SizeCalculator.Holder.INSTANCE.updateSizesAsync(paths);
            } else {
                AppUtils.showToast("删除失败，可能是系统无法删除的文件");
            }
            return true;
        } else if (id == R.id.menu_create_desktop_manner) {
            // 创建到桌面快捷方式
            IconLoader.createDesktopShortcut(anchorView.getContext(), adapter.items.get(position).file.getAbsolutePath());
            return true;
        }
        return false;
    }
}
