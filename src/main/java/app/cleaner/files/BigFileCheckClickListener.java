/*
 * Handles a tap on a large-file row's check box: it toggles the row's checked flag, keeps the
 * adapter's checkedPaths in step, and writes the new selected-size total into the hosting screen's
 * menu item.
 */
package app.cleaner.files;

import android.view.View;

import com.zenrefen.xbcleaner.ui.filecleanfragment.ClearBigFileActivity;

import app.util.AppUtils;

public class BigFileCheckClickListener implements View.OnClickListener {
    public final BigFileAdapter adapter;
    public final PathState item;
    public final int position;

    public BigFileCheckClickListener(BigFileAdapter adapter, PathState item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // checkedPaths is keyed by path, so checking the same file again can't count it twice.
        item.checked = !item.checked;
        adapter.notifyItemChanged(position);
        if (item.checked) {
            adapter.checkedPaths.put(item.path, position);
        } else {
            adapter.checkedPaths.remove(item.path);
        }
        // The view must belong to a ClearBigFileActivity, otherwise this cast throws.
        ClearBigFileActivity activity = (ClearBigFileActivity)AppUtils.getActivity(v);
        long selectedSize = adapter.getSelectedSize();
        activity.checkedSizeItem.setTitle(AppUtils.formatSize(selectedSize));
    }
}
