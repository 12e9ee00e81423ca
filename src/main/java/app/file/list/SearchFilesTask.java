/*
 * Searches the MediaStore files table of external storage for any display name containing the
 * keyword. Rows whose path lies outside FileStore.storagePath are skipped, and the rest become
 * FileItems. The finished list replaces the items of the fragment's file adapter on the UI thread.
 * A generation counter on the fragment lets a newer search abandon this one mid-scan.
 */
package app.file.list;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.filebrowser.FileStore;

import com.zenrefen.xbcleaner.ui.filesortfragment.FileSortFragment;

import app.helper.StringBuilderUtils;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 查找文件任务。
 */
public class SearchFilesTask implements Runnable {

    public final FileSortFragment fragment;
    public final String keyword;

    public SearchFilesTask(FileSortFragment fragment, String keyword) {
        this.fragment = fragment;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        // Snapshot of fragment.searchGeneration; if it changes during the scan, a newer search has
        // begun and this one stops without touching the list.
        int lastCount = fragment.searchGeneration;

        Log.e("TAGGG", StringBuilderUtils.newBuilder("文字:").append(keyword).toString());
        // 查询外部存储的文件信息
        Uri tableUri = MediaStore.Files.getContentUri("external");

        // 构建查询条件
        String selection = MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ?";
        String[] selectionArgs = new String[]{
                StringBuilderUtils.concat(StringBuilderUtils.newBuilder("%"), keyword, "%")
        };

        // A null projection fetches every column. Sorting by BUCKET_ID groups files from the same
        // folder together.
        Cursor cursor = fragment.getContext().getContentResolver().query(tableUri,
                    null, selection, selectionArgs, MediaStore.Files.FileColumns.BUCKET_ID);

        if (cursor != null) {
            int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE);
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);

            List<FileItem> results = new ArrayList<>();

            while (cursor.moveToNext()) {
                // 已有新的查找开始，放弃本次结果
                if (lastCount != fragment.searchGeneration) {
                    cursor.close();
                    return;
                }

                String path = cursor.getString(dataColumn);
                // A plain prefix test, so a path only has to begin with the storage path string.
                if (!path.startsWith(FileStore.storagePath)) {
                    // 只收存储空间内的文件
                    continue;
                }

                Log.e("TAG", StringBuilderUtils.newBuilder("文件名:").append(cursor.getString(titleColumn)).append(",路径:").append(cursor.getString(dataColumn)).toString());

                results.add(new FileItem(new File(path)));
            }
            cursor.close();

            // An empty result still replaces the list. Once the user has left the screen the
            // fragment has no activity, and the result is not shown.
            FragmentActivity activity = fragment.getActivity();
            // The results are assigned on the UI thread, so the adapter's list is never swapped
            // while the view is reading it.
            if (activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FileListAdapter adapter = fragment.fileAdapter;
                    adapter.items = results;
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            // A null cursor means the query could not be answered, and the current list is left as
            // it was.
            AppUtils.showToast("Cursor为空，当前系统无法使用此查找功能，您可与开发者联系");
        }
    }
}
