/*
 * Hides the activity's progress view with GONE when run, so it takes no layout space; the effect
 * is the same as HideProgressTask.
 */
package app.space.cleansoftware;

import android.view.View;

import com.zenrefen.xbcleaner.ui.spacefragment.cleansoftwareactivity.CleanSoftwareActivity;

public class HideProgressTaskAlt implements Runnable {
    public final CleanSoftwareActivity activity;
    public HideProgressTaskAlt(CleanSoftwareActivity activity){
        this.activity=activity;
    }
    @Override
    public void run() {
        activity.progressView.setVisibility(View.GONE);
    }
}
