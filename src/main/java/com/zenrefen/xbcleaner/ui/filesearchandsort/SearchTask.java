/*
 * Runnable meant for a worker thread: it builds a list of FileItem hits and posts the result with
 * runOnUiThread. Mode 0 queries MediaStore's external files table by display name with a LIKE
 * pattern and keeps only paths under FileStore.storagePath. Any other mode lists every descendant
 * of currentDirectory through the adapter's allFiles buffer and filters it with a case-insensitive
 * substring test.
 */
package com.zenrefen.xbcleaner.ui.filesearchandsort;

import android.database.Cursor;
import android.provider.MediaStore;

import app.file.list.FileItem;
import app.filebrowser.FileStore;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds files whose name holds the keyword: mode 0 asks the media store, mode 1 walks the folder
 * shown. The hits replace the list.
 */
public class SearchTask implements Runnable {
    public final SearchHost fragment;
    public final String keyword;
    public final int mode;

    public SearchTask(SearchHost fragment, String keyword, int mode) {
        this.fragment = fragment;
        this.keyword = keyword;
        this.mode = mode;
    }

    @Override
    public void run() {
        FileListRecyclerAdapter adapter = fragment.fileAdapter;
        List<FileItem> matches = new ArrayList<>();
        // Lower-cased with Locale.ROOT so the match does not depend on the device locale. Only the
        // folder walk uses it; the media store query passes the keyword as typed.
        String word = keyword.toLowerCase(Locale.ROOT);
        if (mode == 0) {
            // The keyword is bound as a selection argument, so quotes in it cannot break the SQL,
            // but % and _ in it still act as LIKE wildcards. The null projection fetches all
            // columns.
            Cursor cursor = fragment.getContext().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    null, MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ?", new String[]{"%" + keyword + "%"}, null);
            // A null cursor means the provider gave no answer; the method returns and the list
            // stays as it was.
            if (cursor == null) {
                AppUtils.showToast("Cursor为空，当前系统无法使用此查找功能，您可与开发者联系");
                return;
            }
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                // Rows with no DATA path, or with a path outside the storage root, are dropped.
                if (path != null && path.startsWith(FileStore.storagePath)) {
                    matches.add(new FileItem(new File(path)));
                }
            }
            cursor.close();
        } else {
            // The adapter's allFiles buffer is reset before obtainFileAllChildren fills it, and is
            // then read back below.
            FileListRecyclerAdapter.setAllFiles(adapter, new ArrayList());
            adapter.obtainFileAllChildren(fragment.currentDirectory);
            for (FileItem item : FileListRecyclerAdapter.getAllFiles(adapter)) {
                if (item.file.getName().toLowerCase(Locale.ROOT).contains(word)) {
                    matches.add(item);
                }
            }
        }
        // The adapter captured at the start receives the hits, even if the host's field has
        // changed in the meantime.
        fragment.getActivity().runOnUiThread(() -> adapter.setData(matches));
    }
}
