/*
 * A Runnable that, when run, hides the activity's progress view with GONE, which also removes it
 * from the layout, unlike INVISIBLE.
 */
package app.space.cleansoftware;

import android.view.View;

import com.zenrefen.xbcleaner.ui.spacefragment.cleansoftwareactivity.CleanSoftwareActivity;

public class HideProgressTask implements Runnable {
    public final CleanSoftwareActivity activity;
    public HideProgressTask(CleanSoftwareActivity activity){
        this.activity=activity;
    }
    @Override
    public void run() {
        activity.progressView.setVisibility(View.GONE);
    }
}
