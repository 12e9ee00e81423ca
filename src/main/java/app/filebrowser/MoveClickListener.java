/*
 * Handles the move dialog's OK button. It builds the destination from the dialog's current target
 * directory plus the source file name, creates that directory if it is absent, and runs the move
 * on a new thread.
 */
package app.filebrowser;

import android.content.DialogInterface;
import android.view.View;

import java.io.File;

import app.main.storage.FileUtils;

public class MoveClickListener implements DialogInterface.OnClickListener {

    public final String path;
    public final View view;
    public final FileMoveDialog dialog;

    public MoveClickListener(FileMoveDialog dialog, String path, View view){
        this.dialog = dialog;
        this.path = path;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // 获取源文件和目标位置的文件对象
        File sourceFile = new File(path);
        // The chip paths end with a separator, so plain concatenation gives, for example,
        // .../Documents/a.txt for a source named a.txt.
        File destFile = new File(dialog.targetDirectory + sourceFile.getName());

        // 检查目标文件夹是否存在，如果不存在则创建它
        if (!destFile.getParentFile().exists()) {
            FileUtils.createFile(destFile.getParentFile(),true);
        }

        new Thread(new MoveTask(this, sourceFile, destFile)).start();
    }

}
