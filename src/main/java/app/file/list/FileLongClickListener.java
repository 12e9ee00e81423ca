/*
 * Long-press handler that turns on selection mode with the pressed row selected and rebinds all
 * rows to show checkboxes. It also swaps the fragment's toggle for a delete button wired to clean
 * the selection. In selection mode it does nothing.
 */
package app.file.list;

import android.view.View;

import com.zenrefen.xbcleaner.ui.filesortfragment.FileSortFragment;

public class FileLongClickListener implements View.OnLongClickListener {
    public final FileListAdapter adapter;
    public final FileItem item;

    public FileLongClickListener(FileListAdapter adapter, FileItem item){
        this.adapter=adapter;
        this.item=item;
    }

    @Override
    public boolean onLongClick(View v) {
        if (!adapter.selectionMode) {
            adapter.selectionMode = true;
            item.selected = true;
            adapter.notifyDataSetChanged();
            FileSortFragment fragment=adapter.fragment;
            fragment.deleteButton.setVisibility(View.VISIBLE);
            fragment.deleteButton.setOnClickListener(new CleanSelectedClickListener(fragment));
            fragment.containerToggle.setVisibility(View.GONE);
        }
        return false;
    }
}
