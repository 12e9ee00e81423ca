/*
 * Shows a dialog where the user picks a destination folder from a chip group and confirms moving
 * one file there. Each chip change writes the matching folder path into targetDirectory, which
 * starts as the Documents folder under FileStore.storagePath. The OK button hands this dialog, the
 * source path and the view to MoveClickListener, which reads targetDirectory at click time and
 * starts the move. The result comes back through the public callback field, and the caller must
 * set that field before the move finishes to be told the outcome.
 */
package app.filebrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.chip.ChipGroup;
import com.zenrefen.xbcleaner.R;

import java.io.File;

public class FileMoveDialog {

    /**
     * This is the target used when no chip is changed: the storage path plus the Documents folder
     * name, ending with a separator so a file name can be appended directly.
     */
    public String targetDirectory =
            FileStore.storagePath +
                    File.separator +
                    Environment.DIRECTORY_DOCUMENTS +
                    File.separator;

    // 定义一个接口来处理移动操作的结果
    public interface MoveCallback {
        /**
         * Receives the absolute path of the file at its new location.
         */
        void onMoveSucceeded(String path);
        /**
         * Called when the move reports failure; no reason is passed.
         */
        void onMoveFailed();
    }

    // 保存回调对象
    public MoveCallback callback;

    // 显示移动文件的对话框
    public void showMoveDialog(Context context, String path) {
        // 填充自定义布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_file_move, null);
        // 获取 ChipGroup 控件
        ChipGroup chipGroup = view.findViewById(R.id.chip_group);
        // 设置 ChipGroup 的选中状态改变监听器
        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                String targetDirectory = "";
                // 根据选中的 Chip 的 id 设置目标文件夹的路径
                switch (checkedId) {
                    case R.id.chip_xbcleaner:
                        targetDirectory = FileStore.appFolderPath;
                        break;
                    case R.id.chip_documents:
                        targetDirectory = FileStore.storagePath +
                                File.separator + Environment.DIRECTORY_DOCUMENTS +
                                File.separator;
                        break;
                    case R.id.chip_pictures:
                        targetDirectory = FileStore.storagePath +
                                File.separator + Environment.DIRECTORY_PICTURES +
                                File.separator;
                        break;
                    case R.id.chip_movies:
                        targetDirectory = FileStore.storagePath +
                                File.separator + Environment.DIRECTORY_MOVIES +
                                File.separator;
                        break;
                    case R.id.chip_music:
                        targetDirectory = FileStore.storagePath +
                                File.separator + Environment.DIRECTORY_MUSIC +
                                File.separator;
                        break;
                    default:
                        // A checked id that matches no chip, such as the id reported when the
                        // selection is cleared, leaves the previous target unchanged.
                        return;
                }
                // This writes the outer field, which the local variable of the same name shadows.
                FileMoveDialog.this.targetDirectory = targetDirectory;
            }
        });


        // The negative button has no listener, so cancelling only closes the dialog and no
        // callback method runs.
        new AlertDialog.Builder(context)
                .setTitle("移动到")
                .setView(view)
                .setPositiveButton(android.R.string.ok, new MoveClickListener(this, path, view))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }


}
