/*
 * Handles OK in CleanListDialog by deleting the rows the adapter reports as checked. When the
 * cleaner reports back, the dialog's listener, if set, gets the list, and the sizes for that list
 * are refreshed in the background.
 */
package app.filebrowser;

import android.app.Activity;
import android.content.DialogInterface;

import app.filelist.FileCheckAdapter;
import j.f.a.clean.FileCleaner;
import app.main.storage.SizeCalculator;
import app.util.AppUtils;

import java.util.List;

public class SelectionConfirmListener implements DialogInterface.OnClickListener {
    public final FileCheckAdapter adapter;
    public final CleanListDialog dialog;

    @Override
 public void onClick(DialogInterface dialog, int which) {
        List<String> selectedPaths = adapter.getCheckedPaths();

        // An empty selection only shows a toast and deletes nothing.
        if (selectedPaths.size() > 0) {
            // This cast relies on CleanListDialog's constructor, which takes an Activity.
            Activity activity = (Activity) this.dialog.context;
            FileCleaner cleaner = new FileCleaner(activity);

            cleaner.deleteAll(selectedPaths);
            // Runs when the cleaner calls back with a list. The dialog's listener is read at that
            // moment, so a listener set after the dialog opened is still used.
            cleaner.callback = list -> {
                CleanListDialog.CleanListCallback callback = this.dialog.listener;

                if (callback != null)
                    callback.onConfirm(list);

                // Sizes are updated for the list the cleaner returned, after the listener has been
                // told.
                SizeCalculator.Holder.INSTANCE.updateSizesAsync(list);
            };
        } else AppUtils.showToast("您没有选中数据!");
    }
    public SelectionConfirmListener(CleanListDialog dialog, FileCheckAdapter adapter) {

        this.dialog = dialog;
        this.adapter = adapter;
    }
}
