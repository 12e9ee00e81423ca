/*
 * Delete-confirm handler that takes the checked paths from the selection adapter and hands them to
 * a FileCleaner. On the cleaner's callback it drops matching rows from the file list and updates
 * two shared stores. With nothing checked it shows a toast saying nothing is selected and rebinds
 * the list.
 */
package app.file.list;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.filelist.FileCheckAdapter;
import app.main.storage.ListRemover;
import app.main.storage.SizeCalculator;
import j.f.a.clean.FileCleaner;
import app.util.AppUtils;

import java.util.List;

public class DeleteClickListener implements DialogInterface.OnClickListener {
    public final FileListAdapter adapter;
    public final FileCheckAdapter selection;

    public DeleteClickListener(FileListAdapter adapter,FileCheckAdapter selection){
        this.adapter=adapter;
        this.selection=selection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        List<String> paths = selection.getCheckedPaths();
        // An empty selection never reaches the cleaner.
        if (paths.size()>0) {
            FragmentActivity activity=adapter.fragment.getActivity();
            FileCleaner cleaner = new FileCleaner(activity);
            cleaner.deleteAll(paths);
            cleaner.callback = new FileCleaner.Callback() {
                @Override
                public void onFinished(List<String> deletedPaths) {
                    for (String path : deletedPaths) {
                        // Each deleted path is matched against every row by absolute path. The
                        // range notify rebinds the rows after a removed one so their bound
                        // positions shift down.
                        for (int i = 0; i < adapter.items.size(); i++) {
                            if (adapter.items.get(i).file.getAbsolutePath().equals(path)) {
                                adapter.items.remove(i);
                                adapter.notifyItemRemoved(i);
                                adapter.notifyItemRangeChanged(i,adapter.items.size());
                            }
                        }
                    }
                    // The list remover gets the full checked list, while the size calculator gets
                    // only the paths reported as deleted.
                    ListRemover.Holder.INSTANCE.removePaths(paths);
                    SizeCalculator.Holder.INSTANCE.updateSizesAsync(deletedPaths);
                }
            };
        } else {
            AppUtils.showToast("您没有选中数据!");
            adapter.notifyDataSetChanged();
        }
    }
}
