/*
 * Flips the selected flag of one FileItem when its row or check box is clicked, and asks the
 * adapter to rebind that row so the check box shows the new state.
 */
package app.filelist;

import android.view.View;

import app.file.list.FileItem;

public class CheckBoxClickListener implements View.OnClickListener {
    public final FileCheckAdapter adapter;
    public final FileItem item;
    public final int position;

    public CheckBoxClickListener(FileCheckAdapter adapter, FileItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        item.selected = !item.selected;
        adapter.notifyItemChanged(position);
    }
}
