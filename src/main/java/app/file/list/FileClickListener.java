/*
 * Row tap handler for the file list. Outside selection mode, a folder opens in place and a file
 * opens by type, with images shown in a preview over all images of the current list. In selection
 * mode, the tap flips the row's selected flag and rebinds that row.
 */
package app.file.list;

import android.view.View;

import com.zenrefen.xbcleaner.ShortcutProcessActivity;

import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class FileClickListener implements View.OnClickListener {
    public final FileListAdapter adapter;
    public final File file;
    public final FileListAdapter.FileViewHolder holder;
    public final FileItem item;
    public final int position;

    public FileClickListener(FileListAdapter adapter,File file, FileListAdapter.FileViewHolder holder, FileItem item,int position){
        this.adapter=adapter;
        this.file=file;
        this.holder=holder;
        this.item=item;
        this.position=position;
    }

    @Override
    public void onClick(View v) {
        if(!adapter.selectionMode) {
            if(file.isDirectory()){
                adapter.openDirectory(file);
            }else {
                String path=file.getAbsolutePath();
                if(AppUtils.isImage(path)){
                    ArrayList<String> paths = new ArrayList<>();
                    // Index of the tapped file among images only. With rows a.jpg, notes.txt and
                    // b.png, tapping b.png gives paths [a.jpg, b.png] and index 1.
                    int positionInImages=0;
                    for (FileItem row:adapter.items){
                        File f=row.file;
                        if(AppUtils.isImage(f.getAbsolutePath())){
                            paths.add(f.getAbsolutePath());
                            if (f.getAbsolutePath().equals(file.getAbsolutePath())){
                                positionInImages=paths.size()-1;
                            }
                        }
                    }
                    AppUtils.openImagePreview(holder.itemView.getContext(),paths,positionInImages);
                }else
                    ShortcutProcessActivity.openFile(file,adapter.fragment.getContext());
            }
        }else {
            item.selected ^= true;
            // position is the index captured when the row was last bound.
            adapter.notifyItemChanged(position);
        }
    }
}
