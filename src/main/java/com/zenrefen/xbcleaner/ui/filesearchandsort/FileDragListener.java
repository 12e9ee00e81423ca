/*
 * Passes the clip label of a drop on the file list to the temp container adapter's moveFile;
 * returning true for every event keeps the view receiving the drag through to the drop.
 */
package com.zenrefen.xbcleaner.ui.filesearchandsort;

import android.view.DragEvent;
import android.view.View;

/** The file list takes a temp container entry dropped on it (the clip's label is its path). */
public class FileDragListener implements View.OnDragListener {
    public final SearchHost fragment;

    public FileDragListener(SearchHost fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
            fragment.tempContainerAdapter.moveFile(dragEvent.getClipData().getDescription().getLabel().toString());
        }
        return true;
    }
}
