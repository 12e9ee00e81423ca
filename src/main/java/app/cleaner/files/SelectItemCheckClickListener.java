/*
 * Handles a check-box click in the sorted file list. The box's state after the click decides
 * whether the path is added to or removed from the activity's checkedIndexByPath with this row's
 * position, and the activity then recomputes the checked size.
 */
package app.cleaner.files;

import android.util.Log;
import android.view.View;

import com.zenrefen.xbcleaner.ui.filecleanfragment.CleanAllSortedFileActivity;

import app.helper.StringBuilderUtils;

public class SelectItemCheckClickListener implements View.OnClickListener {
    public final CleanAllSortedFileActivity.FileAdapter adapter;
    public final int position;
    public final CleanAllSortedFileActivity.FileAdapter.FileViewHolder holder;
    public final String path;

    public SelectItemCheckClickListener(CleanAllSortedFileActivity.FileAdapter fileAdapter, int position, CleanAllSortedFileActivity.FileAdapter.FileViewHolder fileViewHolder, String absolutePath) {
        this.adapter = fileAdapter;
        this.position = position;
        this.holder = fileViewHolder;
        this.path = absolutePath;
    }

    @Override
    public void onClick(View v) {
        // Rebinding is only scheduled here, so when the check box is read below it still shows the
        // state the click just gave it.
        adapter.notifyItemChanged(position);
        if (holder.checkBox.isChecked()) {
            Log.e("TAG", StringBuilderUtils.newBuilder("选中").append(path).toString());
            adapter.activity.checkedIndexByPath.put(path, position);
        } else {
            Log.e("TAG", StringBuilderUtils.newBuilder("取消").append(path).toString());
            adapter.activity.checkedIndexByPath.remove(path);
        }
        adapter.activity.updateCheckedSize();
    }
}
