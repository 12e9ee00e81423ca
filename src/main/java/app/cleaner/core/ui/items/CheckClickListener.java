/*
 * A click listener for one row's check box. On each click it adds this row's path to the
 * activity's selectedPaths or removes it, depending on the box's new state. It then has the
 * activity recompute the checked size, so the shown total follows every toggle.
 */
package app.cleaner.core.ui.items;

import com.zenrefen.xbcleaner.ui.timeclear.ClearUserDefinedFileActivity;
import android.view.View;

/**
 * Row check box of the custom clean list: brings selectedPaths in line with the box, then
 * refreshes the checked size.
 */
public class CheckClickListener implements View.OnClickListener {
    public final ClearUserDefinedFileActivity.FileAdapter adapter;
    public final int position;
    public final ClearUserDefinedFileActivity.FileAdapter.FileViewHolder holder;
    public final String path;

    public CheckClickListener(ClearUserDefinedFileActivity.FileAdapter adapter, int position,
                              ClearUserDefinedFileActivity.FileAdapter.FileViewHolder holder, String path) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        // The box has already toggled itself when this runs.
        if (holder.checkBox.isChecked()) {
            // Reading the box after its own toggle means checked stands for the selection the user
            // has just made.
            adapter.activity.selectedPaths.add(path);
        } else {
            adapter.activity.selectedPaths.remove(path);
        }
        adapter.activity.updateCheckedSize();
    }
}
