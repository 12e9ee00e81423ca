/*
 * Runnable that sets MainActivity's scan text to a fixed string. It touches a view, so it must run
 * on the UI thread.
 */
package app.filebrowser;

import com.zenrefen.xbcleaner.MainActivity;

public class UpdateTextRunnable implements Runnable {
    public final MainActivity activity;
    public final String text;

    @Override
    public void run() {
        this.activity.scanText.setText(text);
    }

    public UpdateTextRunnable(MainActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }
}
