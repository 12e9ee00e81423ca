/*
 * Handles a file row's popup menu, finding the file through the adapter and position captured when
 * the menu was built. Quick actions run on the UI thread and refresh the adapter from the host's
 * current directory, while encrypt, decrypt and zip go through run, which works on a new thread
 * and reports back on the UI thread with a toast and a scroll to the created file. Copy only
 * records the source in SearchHost's static paste fields and shows the paste bar.
 */
package com.zenrefen.xbcleaner.ui.filesearchandsort;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.filebrowser.FileStore;
import app.main.storage.FileUtils;
import app.util.AppUtils;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.utils.XBCipher;

import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.io.IOException;

/**
 * The row menu of a file or folder: open, pin, rename, copy, delete, custom clean list, zip, and
 * for a file encrypt to .xb / decrypt a .xb (isEncrypt: the name ends with .xb).
 */
public class FileMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final FileListRecyclerAdapter adapter;
    public final int position;
    /**
     * Captured when the menu opened; they choose the direction of the pin, custom-list and
     * encrypt/decrypt toggles.
     */
    public final boolean isTop, isCustom, isEncrypt;
    public final View view;

    public FileMenuListener(FileListRecyclerAdapter adapter, int position, boolean isTop, View view, boolean isCustom, boolean isEncrypt) {
        this.adapter = adapter;
        this.position = position;
        this.isTop = isTop;
        this.view = view;
        this.isCustom = isCustom;
        this.isEncrypt = isEncrypt;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        SearchHost fragment = FileListRecyclerAdapter.getFragment(adapter);
        File file = FileListRecyclerAdapter.getFileList(adapter).get(position).file;
        int id = item.getItemId();
        if (id == R.id.menu_open) {
            adapter.openDirectory(file);
        } else if (id == R.id.menu_open_file || id == R.id.menu_choose_open_manner) {
            FileListRecyclerAdapter.openFileAt(adapter, position, file);
        } else if (id == R.id.menu_open_all_file) {
            // The all-files list is replaced by an empty one before obtainFileAllChildren runs,
            // and that list is then shown with paths.
            FileListRecyclerAdapter.setAllFiles(adapter, new java.util.ArrayList());
            adapter.obtainFileAllChildren(file);
            adapter.setShowPath(true);
            adapter.setData(FileListRecyclerAdapter.getAllFiles(adapter));
        } else if (id == R.id.menu_top) {
            if (isTop) {
                FileStore.pinnedPaths.remove(file.getAbsolutePath());
            } else {
                FileStore.pinnedPaths.add(file.getAbsolutePath());
            }
            // Reloading the current directory redraws the list with the pin change.
            adapter.setData(fragment.currentDirectory);
        } else if (id == R.id.menu_rename) {
            FileListRecyclerAdapter.renameFileAt(adapter, position);
        } else if (id == R.id.menu_copy) {
            SearchHost.pasteSource = file;
            SearchHost.pasteMode = true;
            fragment.pasteLayout.setVisibility(View.VISIBLE);
            AppUtils.showToast("已复制，到要粘贴的文件夹点粘贴");
        } else if (id == R.id.menu_delete) {
            // Deletion waits for confirmation, and the dialog shows the full path being deleted.
            new AlertDialog.Builder(fragment.getContext())
                    .setTitle("删除")
                    .setMessage(file.getAbsolutePath())
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        FileUtils.deleteFile(file);
                        adapter.setData(fragment.currentDirectory);
                    })
                    .show();
        } else if (id == R.id.menu_add_in_user_defined_clear) {
            if (isCustom) {
                FileStore.userDefinedPaths.remove(file.getAbsolutePath());
            } else {
                FileStore.userDefinedPaths.add(file.getAbsolutePath());
            }
        } else if (id == R.id.menu_encode_decode_toggle) {
            run(fragment, () -> {
                if (isEncrypt) {
                    return XBCipher.decryptFile(file);
                }
                // A false from encryptFile becomes an IOException, so run toasts its message
                // instead of a file name; on success the result is the original path with ".xb"
                // appended.
                if (!XBCipher.encryptFile(file)) {
                    throw new IOException("加密失败");
                }
                return new File(file.getAbsolutePath() + ".xb");
            });
        } else if (id == R.id.menu_zip) {
            run(fragment, () -> {
                String name = file.getName();
                // Only files lose an extension, and only when the dot isn't the first character:
                // "a.tar.gz" gives "a.tar.zip", ".nomedia" gives ".nomedia.zip", a folder "x.y"
                // gives "x.y.zip".
                if (!file.isDirectory() && name.lastIndexOf('.') > 0) {
                    name = name.substring(0, name.lastIndexOf('.'));
                }
                File zip = new File(file.getParentFile(), name + ".zip");
                // An existing archive of that name is never overwritten; the thrown message ends
                // up as the toast.
                if (zip.exists()) {
                    throw new IllegalStateException("压缩失败，有重名的文件");
                }
                ZipFile zipFile = new ZipFile(zip);
                if (file.isDirectory()) {
                    zipFile.addFolder(file);
                } else {
                    zipFile.addFile(file);
                }
                zipFile.close();
                return zip;
            });
        } else {
            return false;
        }
        return true;
    }

    interface FileJob {
        File run() throws IOException;
    }

    /** Runs the job off the UI thread; the new file is shown, a refusal is toasted. */
    private void run(SearchHost fragment, FileJob job) {
        // Work runs on a plain new thread; only IOException and IllegalStateException are caught
        // and turned into a toast message.
        new Thread(() -> {
            File result = null;
            String error = null;
            try {
                result = job.run();
            } catch (IOException | IllegalStateException e) {
                error = e.getMessage();
            }
            // Copied into single-assignment locals so the UI-thread lambda can capture them.
            File done = result;
            String message = error;
            // If the fragment is no longer attached to an activity, the result is dropped without
            // a toast.
            if (fragment.getActivity() == null) {
                return;
            }
            fragment.getActivity().runOnUiThread(() -> {
                if (done != null) {
                    AppUtils.showToast("已生成" + done.getName());
                    fragment.scrollToDirectory(done);
                } else {
                    AppUtils.showToast(message);
                }
            });
        }).start();
    }
}
