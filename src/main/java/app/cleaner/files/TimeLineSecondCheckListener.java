/*
 * Adds or removes the second item of a timeline row in the adapter's selectedPaths when its
 * checkbox is clicked. It then asks the hosting TimeLineCleanActivity to show the recalculated
 * selected size.
 */
package app.cleaner.files;

import android.view.View;

import app.filebrowser.MediaItem;
import app.util.AppUtils;
import com.zenrefen.xbcleaner.ui.filecleanfragment.TimeLineCleanActivity;

public class TimeLineSecondCheckListener implements View.OnClickListener {
    public final TimeLineAdapter adapter;
    public final TimeLineAdapter.TimeLineViewHolder holder;
    public final int position;
    public final MediaItem item;

    @Override
    public void onClick(View view) {
        if (holder.check2.isChecked()) {
            // Stores the second item's slot index, one past the first. For example, row position 2
            // maps to slot 3.
            adapter.selectedPaths.put(item.path, (position - 1) * 2 + 1);
        } else {
            adapter.selectedPaths.remove(item.path);
        }
        // The view must belong to a TimeLineCleanActivity, or the cast throws.
        TimeLineCleanActivity activity = (TimeLineCleanActivity) AppUtils.getActivity(view);
        activity.updateTitle(adapter.getSelectedSize());
    }

    public TimeLineSecondCheckListener(TimeLineAdapter adapter, TimeLineAdapter.TimeLineViewHolder holder, int position, MediaItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.item = item;
    }
}
