/*
 * Carries out the popup-menu actions for a row in the file list, with the row position, pin state
 * and custom-clean state fixed when the listener is built. It handles pin, rename, copy source,
 * save-as, custom-clean and shortcut entries. It also opens a folder and lists every file below a
 * folder on a background thread behind a loading dialog. Deletion goes through FileCleaner, whose
 * callback updates the list. Pin and custom-clean changes go into the shared FileStore sets, which
 * are then serialized to private app files. Handled entries return true and unknown IDs return
 * false.
 */
package app.file.list;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import app.filebrowser.FileMoveDialog;
import app.filebrowser.FileStore;
import app.main.storage.IconLoader;
import app.main.storage.ListRemover;
import app.main.storage.SizeCalculator;
import j.f.a.clean.FileCleaner;

import com.zenrefen.xbcleaner.MainActivity;
import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ui.filesortfragment.FileSortFragment;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 对话框版菜单监听器。
 */
public class FileDialogMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final FileListAdapter adapter;
    public final int position;
    public final boolean pinned;
    public final View anchorView;
    public final boolean userDefined;

    public FileDialogMenuListener(FileListAdapter adapter,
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
        if (id == R.id.menu_open) {
            // 打开
            adapter.openDirectory(adapter.items.get(position).file);
            return true;
        } else if (id == R.id.menu_open_all_file) {
            // 打开目录下的所有文件
            adapter.allFiles = new ArrayList<>();
            View viewInflated = LayoutInflater.from(adapter.fragment.getContext()).inflate(R.layout.dialog_loading, null);
            AlertDialog loadingDialog = new AlertDialog.Builder(adapter.fragment.getContext())
                    .setView(viewInflated)
                    .show();
            // The tree walk runs off the main thread so the loading dialog keeps drawing. All view
            // changes are posted back with runOnUiThread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = adapter.items.get(position).file;
                    adapter.collectFiles(file);
                    // Once the user has left the screen the fragment has no activity, and the
                    // result is not shown.
                    FragmentActivity activity = adapter.fragment.getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Log.e("TAG", "有多少：" + adapter.allFiles.size());
                            adapter.fragment.pushHistory();
                            adapter.fragment.setCurrentPath(file.getAbsolutePath());
                            // The flat file collection replaces the rows, and the view scrolls
                            // back to the top because the old offset belonged to the previous
                            // list.
                            adapter.items = adapter.allFiles;
                            adapter.notifyDataSetChanged();
                            adapter.fragment.fileLayoutManager.scrollToPosition(0);
                        }
                    });
                }
            });
            thread.start();
            return true;
        } else if (id == R.id.menu_top) {
            // 置顶
            String path = adapter.items.get(position).file.getAbsolutePath();
            String message;
            // With pinned false the path is added and the toast reports pinning; otherwise the
            // path is removed.
            if (!pinned) {
                FileStore.pinnedPaths.add(path);
                message = "已置顶";
            } else {
                FileStore.pinnedPaths.remove(path);
                message = "已取消置顶";
            }
            AppUtils.showToast(message);
            // The parent folder is reloaded so the new pin state shows, and the set is saved only
            // after that.
            adapter.loadDirectory(adapter.items.get(position).file.getParentFile());
            // The whole pinned set replaces the previous file content. An IOException is only
            // printed, so the in-memory change stays unsaved.
            try {
                ObjectOutputStream oos = new ObjectOutputStream(
                        adapter.fragment.getContext().openFileOutput("top_files", Context.MODE_PRIVATE));
                oos.writeObject(FileStore.pinnedPaths);
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        } else if (id == R.id.menu_rename) {
            // 重命名
            FileListAdapter.showRenameDialog(adapter, position);
            return true;
        } else if (id == R.id.menu_copy) {
            // 复制到
            FileSortFragment fragment = adapter.fragment;
            File file = adapter.items.get(position).file;
            // Only the static paste source and flag are set here, and the paste bar is shown;
            // nothing is copied in this handler.
            FileSortFragment.pasteSource = file;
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
                    String path = adapter.items.get(position).file.getAbsolutePath();
                    adapter.items.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, adapter.items.size());
                    AppUtils.updatePath(path, targetPath);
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
            // The anchor's context is cast to MainActivity, so a menu hosted anywhere else would
            // throw ClassCastException here.
            MainActivity activity = (MainActivity) anchorView.getContext();
            FileCleaner cleaner = new FileCleaner(activity);
            cleaner.cleanFile(file);
            // The callback judges success only by whether the file still exists afterwards. The
            // removal and size trackers get the reported paths in either case.
            cleaner.callback = new FileCleaner.Callback() {
                @Override
                public void onFinished(List<String> paths) {
                    if (!file.exists()) {
                        AppUtils.showToast("删除成功");
                        adapter.items.remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, adapter.items.size());
                    }
                    ListRemover.Holder.INSTANCE.removePaths(paths);
                    SizeCalculator.Holder.INSTANCE.updateSizesAsync(paths);
                }
            };
            return true;
        } else if (id == R.id.menu_add_in_user_defined_clear) {
            // 加入自定义清理
            String path = adapter.items.get(position).file.getAbsolutePath();
            if (!userDefined) {
                FileStore.userDefinedPaths.add(path);
            } else {
                FileStore.userDefinedPaths.remove(path);
            }
            // The whole custom-clean set is rewritten to its private file, and a write failure is
            // only printed.
            try {
                ObjectOutputStream oos = new ObjectOutputStream(
                        adapter.fragment.getContext().openFileOutput("user_defined_clear_files", Context.MODE_PRIVATE));
                oos.writeObject(FileStore.userDefinedPaths);
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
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
