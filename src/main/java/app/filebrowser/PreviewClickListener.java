/*
 * Click listener on a preview page that asks the owning image preview activity to schedule hiding
 * its toolbar.
 */
package app.filebrowser;

import android.view.View;

import com.zenrefen.xbcleaner.ImagePreviewActivity;

public class PreviewClickListener implements View.OnClickListener {

    public final ImagePreviewActivity.PreviewPagerAdapter owner;

    public PreviewClickListener(ImagePreviewActivity.PreviewPagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.scheduleHideToolbar();
    }
}
