package app.filebrowser;

import android.view.View;

import app.filelist.SelectionListener;
import app.file.list.FileListAdapter;
import app.filebrowser.list.items.SelectableFile;
import com.zenrefen.xbcleaner.ui.filesortfragment.FileSortFragment;

import java.util.Iterator;

public class FileSortActivity extends ThemedActivity {

    public SelectionListener sortFragment;

    /**
     * Back is consumed in this order: leave selection mode, collapse search, let the fragment
     * consume it, go up one folder. The activity closes only when none of these applies.
     */
    @Override
    public void onBackPressed() {
        boolean flag = false;

        if (sortFragment != null) {
            // Assumes the listener is a FileSortFragment; any other type throws
            // ClassCastException.
            FileSortFragment fragment = (FileSortFragment) sortFragment;
            if (fragment.fileAdapter.selectionMode) {
                // 退出多选模式并清除所有勾选
                fragment.normalBar.setVisibility(View.VISIBLE);
                fragment.selectionBar.setVisibility(View.GONE);
                FileListAdapter adapter = fragment.fileAdapter;
                adapter.selectionMode = false;
                Iterator<SelectableFile> iterator = adapter.items.iterator();
                while (iterator.hasNext())
                    iterator.next().checked = false;
                adapter.notifyDataSetChanged();
                flag = true;
            } else if (fragment.searchExpanded) {
                fragment.searchItem.collapseActionView();
                fragment.searchExpanded = false;
                flag = true;
            } else if (!fragment.consumeBack()) {
                // At top level with nothing else to undo, flag stays false and the activity
                // finishes normally.
                if (!fragment.atTopLevel) {
                    fragment.navigateUp();
                    flag = true;
                }
            } else {
                flag = true;
            }
        }

        if (!flag)
            super.onBackPressed();
    }

}
