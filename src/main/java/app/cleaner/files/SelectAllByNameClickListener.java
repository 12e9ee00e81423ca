package app.cleaner.files;

import android.view.View;

import com.zenrefen.xbcleaner.ui.filecleanfragment.CleanAllSortedFileActivity;

import app.util.AppUtils;

/**
 * Checks every file whose category equals category. Files that are already checked stay checked.
 */
public class SelectAllByNameClickListener implements View.OnClickListener {
    public final CleanAllSortedFileActivity.FileAdapter parent;
    public final String category;

    public SelectAllByNameClickListener(CleanAllSortedFileActivity.FileAdapter fileAdapter, String category) {
        this.parent = fileAdapter;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < parent.files.size(); i++) {
            String name = parent.files.get(i).file.getAbsolutePath();
            if (!AppUtils.getFileSource(name).equals(category)) continue;
            // The map is keyed by path, so a repeated check adds no entry, and the stored value is
            // the list index.
            parent.activity.checkedIndexByPath.put(name, i);
        }
        parent.activity.updateCheckedSize();
        parent.notifyDataSetChanged();
        AppUtils.showToast("您已勾选所有" + category + "的文件");
    }
}
