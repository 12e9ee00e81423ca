/*
 * Listens to the header check box: every entry of the folder now shown takes the box's state, and
 * its absolute path is added to or removed from the screen's checkedPaths. The list is then
 * redrawn and the menu size recounted.
 */
package com.zenrefen.xbcleaner.ui.activities.cleanfile;

import android.widget.CompoundButton;

import app.space.cleanfile.FileEntry;

/** The header box (un)checks every entry of the folder shown; ticks in other folders stay. */
public class CheckAllListener implements CompoundButton.OnCheckedChangeListener {
    public final CleanFileActivity activity;

    public CheckAllListener(CleanFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only adapter.items is walked, so paths ticked in other folders stay in checkedPaths.
        for (FileEntry entry : activity.adapter.items) {
            entry.selected = isChecked;
            if (isChecked) {
                // The absolute path is the key, the same one the adapter reads when it binds a
                // row.
                activity.checkedPaths.add(entry.file.getAbsolutePath());
            } else {
                activity.checkedPaths.remove(entry.file.getAbsolutePath());
            }
        }
        activity.adapter.notifyDataSetChanged();
        activity.updateMenuSize();
    }
}
