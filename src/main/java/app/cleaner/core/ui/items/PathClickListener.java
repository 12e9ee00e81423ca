package app.cleaner.core.ui.items;

import com.zenrefen.xbcleaner.ui.timeclear.ClearUserDefinedFileActivity;
import android.view.View;

import app.util.AppUtils;

/**
 * Source label of the custom clean list: checks every listed path of the same source.
 */
public class PathClickListener implements View.OnClickListener {
    public final ClearUserDefinedFileActivity.FileAdapter adapter;
    public final String source;

    public PathClickListener(ClearUserDefinedFileActivity.FileAdapter adapter, String source) {
        this.adapter = adapter;
        this.source = source;
    }

    @Override
    public void onClick(View v) {
        for (String path : adapter.paths) {
            // This only adds, so paths of other sources that are already checked stay checked.
            if (AppUtils.getFileSource(path).equals(source)) {
                adapter.activity.selectedPaths.add(path);
            }
        }
        adapter.activity.updateCheckedSize();
        adapter.notifyDataSetChanged();
        AppUtils.showToast("您已勾选所有" + source + "的文件");
    }
}
