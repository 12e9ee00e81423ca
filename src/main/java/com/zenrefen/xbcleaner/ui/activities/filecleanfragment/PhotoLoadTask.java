/*
 * Background task that lists the images in DCIM/Camera under the storage root, sorts them by
 * modification time from oldest to newest, and passes them to groupBursts to fill photoMap. The
 * sorted burst keys go to the adapter on the UI thread, or a hint naming the folder is shown when
 * there are none.
 */
package com.zenrefen.xbcleaner.ui.activities.filecleanfragment;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.zenrefen.xbcleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.filebrowser.FileStore;
import app.util.AppUtils;

/**
 * Groups the pictures of DCIM/Camera into bursts as the main burst screen does, and shows them oldest
 * first.
 */
public class PhotoLoadTask implements Runnable {
    public final ClearPhotographActivity activity;

    public PhotoLoadTask(ClearPhotographActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The trailing separator is kept; it also appears in the hint text.
        String path = FileStore.storagePath + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        File[] photos = new File(path).listFiles(f -> AppUtils.isImage(f.getAbsolutePath()));
        // listFiles returns null for a missing or unreadable folder; an empty array lets grouping
        // run and the no-burst hint appear.
        if (photos == null) {
            photos = new File[0];
        }
        // Ascending lastModified: a photo taken earlier comes before one taken later.
        Arrays.sort(photos, (o1, o2) -> Long.compare(o1.lastModified(), o2.lastModified()));
        com.zenrefen.xbcleaner.ui.filecleanfragment.ClearPhotographActivity.groupBursts(photos, activity.photoMap);
        List<Long> dates = new ArrayList<>(activity.photoMap.keySet());
        // Keys sorted ascending, so the oldest burst is the first row.
        Collections.sort(dates);
        activity.runOnUiThread(() -> {
            // With no bursts the adapter is left untouched and only the hint is shown.
            if (dates.isEmpty()) {
                TextView hint = activity.findViewById(R.id.text_hint);
                hint.setVisibility(View.VISIBLE);
                hint.setText(path + "文件夹下没有检测出有连拍的照片");
            } else {
                activity.adapter.dates = dates;
                activity.adapter.notifyDataSetChanged();
            }
        });
    }
}
