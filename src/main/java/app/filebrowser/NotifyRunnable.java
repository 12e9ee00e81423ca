/*
 * Runs on the UI thread and reports a finished move to the dialog's callback. It passes the
 * destination's absolute path on success, signals a bare failure otherwise, and does nothing if no
 * callback is set.
 */
package app.filebrowser;

public class NotifyRunnable implements Runnable{

    public final MoveTask task;
    public final boolean success;

    public NotifyRunnable(MoveTask task, boolean success){
        this.task = task;
        this.success = success;
    }

    @Override
    public void run() {
        FileMoveDialog.MoveCallback callback = task.listener.dialog.callback;
        if (callback != null) {
            if (success) {
                callback.onMoveSucceeded(task.target.getAbsolutePath());
            } else {
                callback.onMoveFailed();
            }
        }
    }
}
