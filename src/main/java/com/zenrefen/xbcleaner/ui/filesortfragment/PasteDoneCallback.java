/*
 * Runs on the UI thread after PasteTask copies without an IOException. It reloads the folder and
 * scrolls to the pasted item. If the source path is in FileStore.fileIndex, it maps the target
 * path to that same FileItem object and queues a size update for the target alone.
 */
package com.zenrefen.xbcleaner.ui.filesortfragment;

import app.filebrowser.FileItem;
import app.filebrowser.FileStore;
import app.main.storage.SizeCalculator;
import app.util.AppUtils;

import java.util.ArrayList;

public class PasteDoneCallback implements Runnable{

    public final PasteTask task;

    public PasteDoneCallback(PasteTask task){
        this.task = task;
    }

    @Override
    public void run() {
        AppUtils.showToast("粘贴成功");
        task.listener.fragment.scrollToFile(task.target);  //滚动到粘贴后的文件

        //把源文件的元数据复制给目标文件
        if(FileStore.fileIndex.containsKey(FileSortFragment.pasteSource.getAbsolutePath())){
            FileItem indexEntry = FileStore.fileIndex.get(FileSortFragment.pasteSource.getAbsolutePath());
            FileStore.fileIndex.put(task.target.getAbsolutePath(), indexEntry);

            // 计算目标文件的大小
            ArrayList<String> list = new ArrayList<>();
            list.add(task.target.getAbsolutePath());
            SizeCalculator.Holder.INSTANCE.updateSizesAsync(list);
        }


    }
}
