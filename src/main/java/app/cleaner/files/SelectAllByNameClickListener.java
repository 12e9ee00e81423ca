/*
 * Checks every file in the sorted list whose source, as given by AppUtils.getFileSource, equals
 * the chosen category, then refreshes the checked size and all rows and confirms with a toast.
 */
package app.cleaner.files;

import android.view.View;

import com.zenrefen.xbcleaner.ui.filecleanfragment.CleanAllSortedFileActivity;

import app.util.AppUtils;

public class SelectAllByNameClickListener implements View.OnClickListener {
    public final CleanAllSortedFileActivity.FileAdapter adapter;
    public final String category;

    public SelectAllByNameClickListener(CleanAllSortedFileActivity.FileAdapter adapter, String category) {
        this.adapter = adapter;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < adapter.files.size(); i++) {
            String path = adapter.files.get(i).file.getAbsolutePath();
            // Rows of other categories are skipped and keep their checked state; the stored value
            // is the row index i.
            if (!AppUtils.getFileSource(path).equals(category)) continue;
            adapter.activity.checkedIndexByPath.put(path, i);
        }
        adapter.activity.updateCheckedSize();
        adapter.notifyDataSetChanged();
        AppUtils.showToast("您已勾选所有" + category + "的文件");
    }
}
