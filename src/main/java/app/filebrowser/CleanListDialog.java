/*
 * Shows a dialog that lists the given paths as rows in a RecyclerView built in code. On OK, the
 * rows the adapter reports as checked go to SelectionConfirmListener, which deletes them and then
 * calls the optional CleanListCallback. Set showSize and listener before calling showDialog,
 * because showDialog reads them when it builds the adapter and confirm listener.
 */
package app.filebrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filelist.FileCheckAdapter;
import app.file.list.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 清理列表对话框
 */
public class CleanListDialog {
    /**
     * The constructor fills this from an Activity, and SelectionConfirmListener casts it back to
     * Activity for the cleaner.
     */
    public Context context;

    public boolean showSize = false;// 是否显示大小
    /**
     * May stay null; the confirm listener checks for null before calling it.
     */
    public CleanListCallback listener;

    /**
     * 显示对话框
     *
     * @param paths 待清理的路径
     */
    public void showDialog(Collection<String> paths) {
        // Each path becomes one FileItem row, in the iteration order of the collection; an empty
        // collection gives an empty list.
        ArrayList<FileItem> items = new ArrayList<>();

        for (String path : paths)
            items.add(new FileItem(new File(path), true));


        RecyclerView recyclerView = new RecyclerView(context, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        FileCheckAdapter adapter = new FileCheckAdapter(items);
        // Rows stay checkable either way; this only shows or hides their sizes.
        adapter.showSize = showSize;
        recyclerView.setAdapter(adapter);

        // The cancel button has no listener, so it only closes the dialog. The OK listener
        // receives this dialog and the adapter, so it can read the checked rows and this object's
        // listener when it runs.
        new AlertDialog.Builder(context)
                .setView(recyclerView)
                .setTitle("清理列表")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new SelectionConfirmListener(this, adapter))
                .show();
    }

    public CleanListDialog(Activity context) {
        this.context = context;
    }

    public interface CleanListCallback {
        void onConfirm(List<String> paths);
    }
}
