package com.zenrefen.xbcleaner.ui.filesortfragment;

import androidx.fragment.app.FragmentActivity;

import app.main.storage.FileUtils;
import app.util.AppUtils;

import java.io.File;
import java.io.IOException;

/**
 * Runs off the UI thread. It picks a file copy or a directory copy by the source's type.
 */
public class PasteTask implements Runnable{

    public final PasteClickListener listener;
    public final File target;

    public PasteTask(PasteClickListener listener, File target){
        this.listener = listener;
        this.target = target;
    }

    @Override
    public void run(){
        try{
            if(!FileSortFragment.pasteSource.isDirectory()){
                FileUtils.copyFile(FileSortFragment.pasteSource, target);
            }
            else{
                FileUtils.copyDirectory(FileSortFragment.pasteSource, target);
            }

            // Results touch views and toasts, so they are posted to the UI thread. Only an
            // IOException leads to the failure toast. Once the user has left the screen the
            // fragment has no activity, and the result is not shown.
            FragmentActivity activity = listener.fragment.getActivity();
            if(activity != null) activity.runOnUiThread(new PasteDoneCallback(this));
        }catch(IOException e){
            e.printStackTrace();
            FragmentActivity activity = listener.fragment.getActivity();
            if(activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showToast("粘贴失败");
                }
            });
        }
    }

}
