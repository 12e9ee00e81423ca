/*
 * Builds an AlertDialog around a vertical layout that holds a message line and a horizontal
 * progress bar ranging from 0 to 100. Callers write to the public views directly, and set
 * stopListener to learn of a Stop press.
 */
package j.f.a.clean;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 删除进度对话框：显示正在清理的路径和进度条，"停止"按钮交给 stopListener。
 * FileCleaner 与 CleanWorker 在 UI 线程里更新 messageText 和 progressBar（0-100）。
 */
public class CleanProgressDialog extends AlertDialog {
    public TextView messageText;
    public ProgressBar progressBar;
    public OnStopListener stopListener;

    public interface OnStopListener {
        void onStop();
    }

    public CleanProgressDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 20 dp into pixels, for example 40 px at density 2.0. The bottom padding is left
        // at 0.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        messageText = new TextView(context);
        layout.addView(messageText);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        layout.addView(progressBar);
        setTitle("正在清理");
        setView(layout);
        // 删除中不可取消，只能点"停止"
        setCancelable(false);
        // The button also dismisses the dialog, as AlertDialog buttons do, so with no listener set
        // Stop only closes it.
        setButton(BUTTON_NEGATIVE, "停止", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (stopListener != null) {
                    stopListener.onStop();
                }
            }
        });
    }
}
