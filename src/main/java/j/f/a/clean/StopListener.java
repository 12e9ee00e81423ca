/*
 * Stop handler for the second deletion pass: it sets the shared cancel flag so CleanWorker returns
 * before its next path, closes the dialog and shows a toast.
 */
package j.f.a.clean;

import app.util.AppUtils;

public class StopListener implements CleanProgressDialog.OnStopListener{
    public final FileCleaner cleaner;
    public final CleanProgressDialog dialog;

    public StopListener(FileCleaner cleaner,CleanProgressDialog dialog) {
        this.cleaner = cleaner;
        this.dialog = dialog;
    }

    @Override
    public void onStop() {
        cleaner.cancelled = true;
        dialog.dismiss();
        AppUtils.showToast("已停止删除");
    }
}
