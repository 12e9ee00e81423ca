/*
 * Runs off the UI thread: it fetches the scanned large files, sorts them by size and wraps each
 * path in an unchecked PathState. It then hands the finished list to the screen's adapter on the
 * UI thread and hides the progress bar.
 */
package com.zenrefen.xbcleaner.ui.activities.bigfilelist;

import android.view.View;

import com.zenrefen.xbcleaner.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.cleaner.files.PathState;
import app.filebrowser.FileStore;
import app.filebrowser.MediaItem;

/** Lists the scanned files, largest first, all unchecked, then hides the progress bar. */
public class BigFileScanRunnable implements Runnable {
    public final ClearBigFileActivity activity;

    public BigFileScanRunnable(ClearBigFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<MediaItem> itemList = FileStore.listLargeFiles();
        // Sorts in place with the comparison reversed (o2 before o1), so a 50 MB file comes before
        // a 3 MB one.
        Collections.sort(itemList, (o1, o2) -> Long.compare(o2.size, o1.size));
        ArrayList<PathState> entries = new ArrayList<>();
        for (MediaItem item : itemList) {
            entries.add(new PathState(item.path, false));
        }
        // The adapter and views may only be touched on the UI thread, so the list is built here
        // and only the swap is posted.
        activity.runOnUiThread(() -> {
            activity.adapter.items = entries;
            activity.adapter.notifyDataSetChanged();
            activity.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        });
    }
}
