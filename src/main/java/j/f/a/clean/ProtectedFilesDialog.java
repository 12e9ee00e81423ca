/*
 * Shows the given FileItems in a RecyclerView through FileCheckAdapter, so the user can tick files
 * to delete anyway. The owner sets callback after construction. The OK button reports
 * adapter.getCheckedPaths(), the Cancel button reports onCancel, and both buttons also dismiss the
 * dialog.
 */
package j.f.a.clean;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.list.FileItem;
import app.filelist.FileCheckAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 受保护文件确认对话框：列出被跳过的重要文件，用户勾选后仍可删除。
 * 确定把勾选的路径交给 callback.onConfirm，取消按钮调用 callback.onCancel；
 * 返回键或点外部取消时走 setOnCancelListener。
 */
public class ProtectedFilesDialog extends AlertDialog {
    public Callback callback;
    public FileCheckAdapter adapter;

    public interface Callback {
        void onCancel();

        void onConfirm(List<String> paths);
    }

    public ProtectedFilesDialog(Context context, ArrayList<FileItem> items) {
        super(context);
        RecyclerView recyclerView = new RecyclerView(context, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FileCheckAdapter(items);
        recyclerView.setAdapter(adapter);
        setTitle("以下是重要的文件，勾选仍要删除的");
        setView(recyclerView);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    // Called even when nothing is ticked, with whatever list getCheckedPaths
                    // returns.
                    callback.onConfirm(adapter.getCheckedPaths());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no callback set, either button just closes the dialog.
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }
}
