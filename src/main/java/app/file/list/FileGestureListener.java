/*
 * Interprets gestures on a row of a FileSortAdapter list. A long press opens a popup menu whose
 * choices go to FolderMenuListener. A single tap opens the row's file: a folder is entered in the
 * fragment's main file list, and anything else is launched. The row's holder, position and file
 * are fixed when the listener is built.
 */
package app.file.list;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ShortcutProcessActivity;

import androidx.appcompat.widget.PopupMenu;

import java.io.File;

/**
 * 文件手势监听器。
 */
public class FileGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final FileSortAdapter adapter;
    public final FileSortAdapter.FileViewHolder holder;
    public final int position;
    public final File file;

    public FileGestureListener(FileSortAdapter adapter, FileSortAdapter.FileViewHolder holder, int position, File file) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.file = file;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        Log.e("TAG", "onLongPress");

        View view = holder.itemView;
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.tmp_container_file_menu, popupMenu.getMenu());
        popupMenu.show();
        // The listener is attached after show(); this still works because it is consulted only
        // when an item is chosen.
        popupMenu.setOnMenuItemClickListener(new FolderMenuListener(adapter, position, view));
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.e("TAG", "onSingleTapUp");
        if (file.isDirectory()) {
            // Folders open in the fragment's main file list, not in this adapter, which only
            // supplies the fragment.
            adapter.fragment.fileAdapter.openDirectory(file);
        } else {
            ShortcutProcessActivity.openFile(file, adapter.fragment.getContext());
        }
        return super.onSingleTapUp(e);
    }
}
