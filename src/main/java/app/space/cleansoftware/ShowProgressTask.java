/*
 * A Runnable that makes the activity's progress view VISIBLE when run; view changes like this
 * belong on the UI thread.
 */
package app.space.cleansoftware;

import android.view.View;

import com.zenrefen.xbcleaner.ui.spacefragment.cleansoftwareactivity.CleanSoftwareActivity;

public class ShowProgressTask implements Runnable {
    public final CleanSoftwareActivity activity;
    public ShowProgressTask(CleanSoftwareActivity activity){
        this.activity=activity;
    }
    @Override
    public void run() {
        activity.progressView.setVisibility(View.VISIBLE);
    }
}
