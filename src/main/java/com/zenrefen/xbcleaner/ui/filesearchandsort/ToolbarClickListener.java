/*
 * One listener is created per toolbar control, and the which code picks the action in onClick;
 * code 1 and any unhandled code do nothing. Each action works on the host's public state: the
 * history lists and buttons for forward, the dialog fields and currentDirectory for create, and
 * the static paste fields for paste. The paste copy runs on a plain thread, reports back through
 * runOnUiThread and ends with scrollToDirectory on the new entry.
 */
package com.zenrefen.xbcleaner.ui.filesearchandsort;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.file.list.FileStat;
import app.filebrowser.FileItem;
import app.filebrowser.FileStore;
import app.main.storage.FileUtils;
import app.util.AppUtils;

import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.io.IOException;

/** The file manager's bar: 0 close the paste bar, 2 back, 3 forward, 4 create, 5 paste. */
public class ToolbarClickListener implements View.OnClickListener {
    public final SearchHost fragment;
    public final int which;

    public ToolbarClickListener(SearchHost fragment, int which) {
        this.fragment = fragment;
        this.which = which;
    }

    @Override
    public void onClick(View view) {
        switch (which) {
            case 0:
                // Asks for confirmation first. Only the positive button clears the static flag, so
                // every host then sees the paste bar as closed; pasteSource is left unchanged.
                new AlertDialog.Builder(fragment.getContext())
                        .setTitle("是否关闭")
                        .setMessage("您要关闭复制粘贴吗？")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, (dialog, w) -> {
                            SearchHost.pasteMode = false;
                            fragment.pasteLayout.setVisibility(View.GONE);
                            AppUtils.showToast("已关闭");
                        })
                        .show();
                break;
            case 2:
                // goBack does the navigation itself; this listener only reports when it refused.
                if (!fragment.goBack()) {
                    AppUtils.showToast("不能后退了");
                }
                break;
            case 3:
                forward();
                break;
            case 4:
                create();
                break;
            case 5:
                paste();
                break;
        }
    }

    /** Opens the folder last left by back and restores its scroll position. */
    private void forward() {
        if (fragment.forwardHistory.size() == 0) {
            AppUtils.showToast("不能前进了");
            return;
        }
        // The last entry is the most recently left folder, together with the position and offset
        // saved for it.
        FileStat entry = fragment.forwardHistory.removeLast();
        File dir = new File(entry.path);
        // Saved before setCurrentDirectory so that the entry pushed to back history is the folder
        // being left.
        fragment.saveCurrentToBackHistory();
        fragment.setCurrentDirectory(dir);
        // The adapter is filled before scrolling so the saved position exists in the new list.
        fragment.fileAdapter.setData(dir);
        fragment.fileLayoutManager.scrollToPositionWithOffset(entry.position, entry.offset);
        // The _light arrow marks that no forward step is left.
        fragment.forwardButton.setImageResource(fragment.forwardHistory.size() == 0
                ? R.drawable.ic_baseline_keyboard_arrow_right_24_light : R.drawable.ic_baseline_keyboard_arrow_right_24);
    }

    /** 文件 or 文件夹, then a name; an empty name is refused and asked again. */
    private void create() {
        // type is the index chosen in the first dialog: 0 makes a file and 1 a folder. It picks
        // both the second dialog's title and what createFile makes.
        String[] menus = {"文件", "文件夹"};
        fragment.alertDialog = new AlertDialog.Builder(fragment.getContext())
                .setTitle("创建")
                .setSingleChoiceItems(menus, -1, (choice, type) -> {
                    choice.dismiss();
                    View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.layout_edit_file_name, null);
                    EditText nameInput = view.findViewById(R.id.edit_file_name);
                    fragment.dialog = new AlertDialog.Builder(fragment.getContext())
                            .setTitle(menus[type])
                            .setView(view)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, (d, w) -> {
                                String name = nameInput.getText().toString().trim();
                                if (TextUtils.isEmpty(name)) {
                                    nameInput.setError("名字不能为空");
                                    AppUtils.showToast("名字不能为空");
                                    // The positive button has already closed the dialog, so an
                                    // empty name reopens the same dialog. The reopen is posted so
                                    // it runs after the dismissal, and nameInput keeps its text
                                    // and error.
                                    nameInput.post(() -> fragment.dialog.show());
                                    return;
                                }
                                File file = new File(fragment.currentDirectory, name);
                                // The index is updated only when creation succeeded: a new file
                                // gets a FileItem with its length and the current time, and a new
                                // folder is recorded as empty.
                                if (FileUtils.createFile(file, type == 1)) {
                                    if (type == 0) {
                                        FileStore.fileIndex.put(file.getAbsolutePath(), new FileItem(file.getName(), file.length(), System.currentTimeMillis(), false));
                                    } else {
                                        FileStore.emptyFolderPaths.add(file.getAbsolutePath());
                                    }
                                }
                                // Runs whether or not creation succeeded, so a name that already
                                // existed still scrolls to that entry.
                                fragment.scrollToDirectory(file);
                            })
                            .create();
                    fragment.dialog.show();
                })
                .create();
        fragment.alertDialog.show();
    }

    /** Copies pasteSource into the folder shown; a same-named entry refuses it. */
    private void paste() {
        File source = SearchHost.pasteSource;
        // Checked on the UI thread before any work, so a source deleted since it was copied fails
        // at once.
        if (source == null || !source.exists()) {
            AppUtils.showToast("粘贴失败");
            return;
        }
        File target = new File(fragment.currentDirectory, source.getName());
        // A same-named target is refused; it is never overwritten or renamed.
        if (target.exists()) {
            AppUtils.showToast("粘贴失败，有重名");
            return;
        }
        AppUtils.showToast("粘贴中...");
        new Thread(() -> {
            try {
                if (source.isDirectory()) {
                    FileUtils.copyDirectory(source, target);
                } else {
                    FileUtils.copyFile(source, target);
                }
                // A detached fragment gets no success toast and no scroll, even though the copy
                // has finished.
                if (fragment.getActivity() == null) {
                    return;
                }
                fragment.getActivity().runOnUiThread(() -> {
                    AppUtils.showToast("粘贴成功");
                    fragment.scrollToDirectory(target);
                });
            } catch (IOException e) {
                // An IOException from either copy ends in a failure toast, and no scroll follows.
                AppUtils.showToast("粘贴失败");
            }
        }).start();
    }
}
