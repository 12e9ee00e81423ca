/*
 * Handles the clean-selected button by collecting every item in the fragment's file adapter whose
 * selected flag is set. With no selection it only shows a toast; otherwise it opens a confirmation
 * dialog listing those items. The dialog's list is backed by a FileCheckAdapter over the collected
 * items. Cancel goes to CancelClickListener, and OK goes to DeleteClickListener, which receives
 * both the main adapter and the check adapter.
 */
package app.file.list;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filelist.FileCheckAdapter;

import com.zenrefen.xbcleaner.ui.filesortfragment.FileSortFragment;

import app.util.AppUtils;

import java.util.ArrayList;

/**
 * 清理选中点击事件。
 */
public class CleanSelectedClickListener implements View.OnClickListener {

    public final FileSortFragment fragment;

    public CleanSelectedClickListener(FileSortFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        FileListAdapter adapter = fragment.fileAdapter;
        
        // 收集选中的文件项
        ArrayList<FileItem> checkedItems = new ArrayList<>();
        for (FileItem item : adapter.items) {
            if (item.selected) {
                checkedItems.add(item);
            }
        }

        // An empty selection returns here, so the confirmation dialog never opens with an empty
        // list.
        if (checkedItems.size() == 0) {
            AppUtils.showToast("您没有选中数据!");
            return;
        }

        // 创建确认对话框
        RecyclerView recyclerView = new RecyclerView(adapter.fragment.getContext(), null);
        recyclerView.setLayoutManager(new LinearLayoutManager(adapter.fragment.getContext()));
        FileCheckAdapter checkAdapter = new FileCheckAdapter(checkedItems);
        recyclerView.setAdapter(checkAdapter);
        new AlertDialog.Builder(adapter.fragment.getContext())
                .setView(recyclerView)
                .setTitle("清理列表")
                .setNegativeButton(android.R.string.cancel, new CancelClickListener(adapter))
                .setPositiveButton(android.R.string.ok, new DeleteClickListener(adapter, checkAdapter))
                .show();
    }
}
