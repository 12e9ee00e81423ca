package app.filebrowser;

import android.view.View;

import app.filelist.SelectionListener;
import app.file.list.FileListAdapter;
import app.file.list.FileItem;
import com.zenrefen.xbcleaner.ui.filesortfragment.FileSortFragment;

import java.util.Iterator;

public class FileSortActivity extends ThemedActivity {

    public SelectionListener sortFragment;

    /** The later file manager fragment shown in this host (it sets itself here in onStart). */
    public SelectionListener backHandler;

    /** Run by the later screens once a scan has finished; fragments add and remove themselves. */
    public final java.util.List<Runnable> scanCompletedListeners = new java.util.ArrayList<>();

    /**
     * Back is consumed in this order: leave selection mode, collapse search, let the fragment
     * consume it, go up one folder. The activity closes only when none of these applies.
     */
    @Override
    public void onBackPressed() {
        boolean handled = false;

        if (sortFragment != null) {
            // Assumes the listener is a FileSortFragment; any other type throws
            // ClassCastException.
            FileSortFragment fragment = (FileSortFragment) sortFragment;
            if (fragment.fileAdapter.selectionMode) {
                // 退出多选模式并清除所有勾选
                fragment.containerToggle.setVisibility(View.VISIBLE);
                fragment.deleteButton.setVisibility(View.GONE);
                FileListAdapter adapter = fragment.fileAdapter;
                adapter.selectionMode = false;
                Iterator<FileItem> iterator = adapter.items.iterator();
                while (iterator.hasNext())
                    iterator.next().selected = false;
                adapter.notifyDataSetChanged();
                handled = true;
            } else if (fragment.searching) {
                fragment.searchItem.collapseActionView();
                fragment.searching = false;
                handled = true;
            } else if (!fragment.goBack()) {
                // At top level with nothing else to undo, handled stays false and the activity
                // finishes normally.
                if (!fragment.atTopLevel) {
                    fragment.navigateUp();
                    handled = true;
                }
            } else {
                handled = true;
            }
        }

        if (!handled)
            super.onBackPressed();
    }

}
