/*
 * Shows a list of file paths in a RecyclerView, one row per path with its icon and name, and moves
 * a chosen file out of the list into the fragment's current folder. addData appends a path and
 * marks its row for a one-time scale animation. Each bind wires the row to a gesture detector and
 * a drag touch listener. moveFile finds the path's row, builds the target path and runs MoveTask
 * on a new thread. MoveTask hands its outcome to MoveResult on the UI thread, which removes the
 * row and scrolls the fragment to the moved file.
 */
package app.file.list;

import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ui.filesortfragment.FileSortFragment;

import app.main.storage.FileUtils;
import app.main.storage.IconLoader;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSortAdapter extends RecyclerView.Adapter{

    /**
     * Paths backing the rows, in display order; getItemCount and every row position index into
     * this list.
     */
    public List<String> files = new ArrayList<>();
    public int selectedPosition = -1;//-1表示刚才没有操作步骤
    /**
     * Set once the selected row has played its animation, so rebinding that row while scrolling
     * does not replay it; addData clears it.
     */
    public boolean animated = false;
    /**
     * Supplies the context for gesture detection, the destination folder currentPath and
     * scrollToFile.
     */
    public FileSortFragment fragment;

    public FileSortAdapter(FileSortFragment fragment) {

        this.fragment=fragment;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tmp_container_file, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        String path = files.get(position);
        Log.e("TAG", "path:"+path);
        File file = new File(path);
        FileViewHolder viewHolder = (FileViewHolder) holder;
        // The row is rebuilt from the path alone: one File made from it gives both the icon and
        // the displayed name.
        IconLoader.loadIcon(viewHolder.icon,file);
        viewHolder.nameView.setText(file.getName());

        //点击以及其它操作
        FileGestureListener gestureListener = new FileGestureListener(this,(FileViewHolder) holder,position,file);
        // A new listener and detector are made on every bind, so each captures this bind's
        // position and file; rows whose position shifts must be rebound to stay correct, which is
        // why removals also notify a range change.
        GestureDetector gestureDetector = new GestureDetector(fragment.getContext(),gestureListener);
        holder.itemView.setOnTouchListener(new DragTouchListener(this,gestureDetector,path));

        //选中项的缩放动画，只播放一次
        if(!animated &&selectedPosition==position){
            // Example: addData on a list of 3 makes it 4 long with selectedPosition 3; binding row
            // 3 plays the animation and sets animated, so a later rebind of row 3 does not.
            ScaleAnimation animation= (ScaleAnimation) AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.scale_anim);
            holder.itemView.startAnimation(animation);
            animated=true;
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView nameView;

        public FileViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_file_icon);
            nameView = itemView.findViewById(R.id.text_file_name);

        }
    }

    /**
     * Appends a path just moved into the temp folder; its row plays the scale animation once.
     */
    public void addData(String path){
        files.add(path);
        // The new path is last, so its index is the size minus one.
        selectedPosition = files.size() - 1;
        // Cleared so the new row animates even when an earlier added row already did.
        animated = false;
        notifyItemInserted(selectedPosition);
    }

    //移出文件到当前目录
    public void moveFile(String source){
        AppUtils.showToast("移出中...");
        // The scan checks every entry, and if the path appears more than once the last match wins.
        int index=0;
        //在文件列表里查找source的位置
        for(int i = 0; i < files.size(); i++){
            if(files.get(i).equals(source)){
                index=i;
            }
        }
        File sourceFile=new File(files.get(index));
        //准备要移到的文件
        String name=sourceFile.getName();
        // The file name is kept and only the folder changes: /t/a.txt with currentPath /d gives
        // /d/a.txt.
        File targetFile=new File(fragment.currentPath+File.separator+name);
        //开始移动文件
        new Thread(new MoveTask(this, sourceFile, targetFile,index)).start();
    }

    /**
     * Background move. Its row is looked up again by path when the move ends, because another move
     * may have removed a row in the meantime.
     */
    public class MoveTask implements Runnable {
        public final FileSortAdapter adapter;
        public final File source;
        public final File target;
        public final int position;
        public MoveTask(FileSortAdapter adapter, File source, File target, int position){
            this.adapter=adapter;
            this.source=source;
            this.target=target;
            this.position=position;
        }
        @Override
        public void run() {
            // A same-named entry in the current folder refuses the move (File.renameTo would
            // replace a file), as the failure toast says.
            boolean moved=!target.exists()&&FileUtils.moveFile(source,target);
            // Once the user has left the screen the fragment has no activity, and the result is
            // not shown.
            FragmentActivity activity=adapter.fragment.getActivity();
            // MoveResult changes the adapter and shows toasts, so it is posted to the UI thread
            // instead of running on this worker.
            if(activity!=null) activity.runOnUiThread(new MoveResult(this,moved));
        }
        public class MoveResult implements Runnable {
            public final MoveTask task;
            public final boolean success;
            public MoveResult(MoveTask task, boolean success){
                this.task=task;
                this.success=success;
            }
            @Override
            public void run() {
                // Runs on the UI thread, where the list and the adapter notifications are changed.
                if(success){
                    AppUtils.showToast("移出成功");
                    int position=task.adapter.files.indexOf(task.source.getPath());
                    task.adapter.files.remove(position);
                    // The removal is announced first; then the rows from position onward are
                    // rebound so their gesture listeners capture their new, lower positions.
                    task.adapter.notifyItemRemoved(position);
                    task.adapter.notifyItemRangeChanged(position, task.adapter.files.size());
                    //移出完成聚焦到文件
                    task.adapter.fragment.scrollToFile(task.target);

                }else{
                    AppUtils.showToast("移出失败,可能要移到的文件夹里有重名的文件");
                }
            }
        }
    }
}
