package app.file.list;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.filebrowser.FileStore;
import app.main.storage.FileUtils;

import java.io.File;

/**
 * Moves the row's file into the app temp folder and moves its row into the temp list.
 */
public class MoveToTempListener implements View.OnClickListener {
    public final FileListAdapter adapter;
    public final int position;

    public MoveToTempListener(FileListAdapter adapter, int position) {
        this.adapter=adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        File sourceFile = adapter.items.get(position).file;
        Log.e("TAG", "位置:" + position);
        String sourceFilePath = sourceFile.getAbsolutePath();
        // The folder path is joined with no separator added, so FileStore.appFolderPath must end
        // with one.
        String targetFilePath = FileStore.appFolderPath + sourceFile.getName();
        Log.e("TAG", "原文件路径:" + sourceFilePath + ",目标文件路径:" + targetFilePath);
        File source = new File(sourceFilePath);
        File target = new File(targetFilePath);
        File folder = new File(FileStore.appFolderPath);
        // The folder is created before the background move so the target has a parent.
        if(!folder.exists()) FileUtils.createFile(folder, true);
        // The move runs off the UI thread. Adapter changes are posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A same-named entry already in the temp folder refuses the move (File.renameTo
                // would replace a file), as the failure dialog says.
                boolean moved = !target.exists() && FileUtils.moveFile(source,target);//移动到临时文件夹
                // Once the user has left the screen the fragment has no activity, and the result
                // is not shown.
                FragmentActivity activity = adapter.fragment.getActivity();
                if(activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(moved){
                            // The row is looked up by its file, because another move may have
                            // removed a row since the click. The range notify rebinds later rows
                            // with their shifted positions.
                            for(int i=0;i<adapter.items.size();i++){
                                if(adapter.items.get(i).file.equals(source)){
                                    adapter.items.remove(i);
                                    adapter.notifyItemRemoved(i);
                                    adapter.notifyItemRangeChanged(i,adapter.items.size());
                                    break;
                                }
                            }
                            adapter.fragment.tempAdapter.addData(target.getAbsolutePath());
                            // Scrolls the temp list to its last position.
                            adapter.fragment.tempLayoutManager.scrollToPosition(adapter.fragment.tempAdapter.files.size() - 1);
                        }else {
                            new AlertDialog.Builder(v.getContext())
                                    .setTitle("移动失败")
                                    .setMessage("临时盘里可能有重名的文件或文件夹,请检查或重新尝试")
                                    .setPositiveButton(android.R.string.ok,null)
                                    .setNegativeButton(android.R.string.cancel,null)
                                    .show();
                        }
                    }
                });
            }
        }).start();
    }
}
