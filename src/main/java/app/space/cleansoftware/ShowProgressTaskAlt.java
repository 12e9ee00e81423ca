/*
 * Shows the activity's progress view by setting it VISIBLE when run, the same effect as
 * ShowProgressTask; it is meant to run on the UI thread.
 */
package app.space.cleansoftware;

import android.view.View;

import com.zenrefen.xbcleaner.ui.spacefragment.cleansoftwareactivity.CleanSoftwareActivity;

public class ShowProgressTaskAlt implements Runnable {
    public final CleanSoftwareActivity activity;
    public ShowProgressTaskAlt(CleanSoftwareActivity activity){
        this.activity=activity;
    }
    @Override
    public void run() {
        activity.progressView.setVisibility(View.VISIBLE);
    }
}
