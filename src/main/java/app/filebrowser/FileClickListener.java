/*
 * Handles a tap on one grid cell. A folder tap saves where the current folder was scrolled and
 * then loads the tapped folder into the same adapter. An image tap opens a preview of every image
 * in the current listing, starting at the tapped one. Any other file is handed to the shortcut
 * activity to open.
 */
package app.filebrowser;

import android.util.Log;
import android.view.View;


import app.file.list.FileStat;
import app.util.AppUtils;
import com.zenrefen.xbcleaner.FolderPopupActivity;
import com.zenrefen.xbcleaner.ShortcutProcessActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件点击事件监听
 */
public final class FileClickListener implements View.OnClickListener {
    public final FileGridAdapter adapter;
    public final File file;
    public final FileGridAdapter.FileViewHolder holder;

    public FileClickListener(FileGridAdapter adapter, File file, FileGridAdapter.FileViewHolder holder) {

        this.adapter = adapter;
        this.file = file;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {

        if (file.isDirectory()) {
            FolderPopupActivity activity = adapter.activity;

            // The first visible position plus its top offset in pixels let the view return to the
            // same scroll spot. With no view for that position, the offset falls back to 0.
            int scrollPosition = activity.gridLayoutManager.findFirstVisibleItemPosition();
            View itemView = activity.gridLayoutManager.findViewByPosition(scrollPosition);
            int offset = (itemView != null) ? itemView.getTop() : 0;

            // The history entry takes its path from the activity's adapter and is recorded before
            // loading, so it holds the folder being left.
            String path = new File(activity.adapter.currentPath).getAbsolutePath();

            Log.e("TAG","添加返回路径："+path);

            activity.pathHistory.add(new FileStat(path, scrollPosition, offset));

            adapter.loadFolder(file.getAbsolutePath());
        } else {
            final String filePath = file.getAbsolutePath();
            if (AppUtils.isImage(filePath)) {
                // Walks the adapter's files in their shown order and keeps only images.
                // realPosition becomes the tapped file's index in that filtered list. Example:
                // files [a.txt, b.jpg, c.png] with c.png tapped give images [b.jpg, c.png] and
                // realPosition 1. If no path matches, it stays 0.
                final ArrayList<String> images = new ArrayList<>();
                int realPosition = 0;

                for (File f : adapter.files) {
                    String path = f.getAbsolutePath();
                    if (!AppUtils.isImage(path)) {
                        continue;
                    }
                    images.add(path);

                    if (path.equals(filePath))
                        realPosition = images.size() - 1;
                }

                AppUtils.openImagePreview(holder.itemView.getContext(), images, realPosition);
            } else {
                ShortcutProcessActivity.openFile(file, v.getContext());
            }
        }
    }
}
