/*
 * Handles a tap on the paste bar. The target is currentPath joined with pasteSource's name. A
 * PasteTask copies it on a new thread only when pasteSource is set and no file of that name exists
 * there; otherwise a failure toast is shown.
 */
package com.zenrefen.xbcleaner.ui.filesortfragment;

import android.view.View;

import app.util.AppUtils;

import java.io.File;

public class PasteClickListener implements View.OnClickListener{
    public final FileSortFragment fragment;

    public PasteClickListener(FileSortFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if(FileSortFragment.pasteSource != null) {
            File target = new File(fragment.currentPath
                    + File.separator + FileSortFragment.pasteSource.getName());  //获取目标路径
            if(!target.exists()) {
                AppUtils.showToast("粘贴中...");

                PasteTask task = new PasteTask(this, target);
                new Thread(task).start();
            }
            else {
                AppUtils.showToast("粘贴失败，有重名");
            }
        }
        else {
            AppUtils.showToast("粘贴失败");
        }
    }

}
