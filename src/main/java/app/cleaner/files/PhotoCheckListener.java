/*
 * Keeps the photo screen's selection in step with one checkbox. Checking records the file's
 * absolute path and time in the activity's checkedPhotoTimes and adds its indexed length to
 * checkedSize. Unchecking undoes both. The menu item title then shows the new total.
 */
package app.cleaner.files;

import android.view.View;
import android.widget.CheckBox;

import app.filebrowser.FileStore;
import app.util.AppUtils;
import com.zenrefen.xbcleaner.ui.filecleanfragment.ClearPhotographActivity;

import java.io.File;

public class PhotoCheckListener implements View.OnClickListener {
    public final ClearPhotographActivity.PhotoGroupAdapter owner;
    public final CheckBox checkBox;
    public final File file;
    public final Long time;

    @Override
    public void onClick(View view) {
        // The box state is read after the click has already toggled it, so checked here means the
        // photo was just selected.
        if (checkBox.isChecked()) {
            //记录文件
            owner.activity.checkedPhotoTimes.put(file.getAbsolutePath(), time);
            //更新体积
            if (FileStore.fileIndex.containsKey(file.getAbsolutePath())) {
                // The total uses the length from FileStore.fileIndex, not the time field. Unindexed
                // files change the map but not the total.
                owner.activity.checkedSize += FileStore.fileIndex.get(file.getAbsolutePath()).length;
            }
        } else {
            // Removing a path that was never put leaves the map unchanged.
            owner.activity.checkedPhotoTimes.remove(file.getAbsolutePath());
            if (FileStore.fileIndex.containsKey(file.getAbsolutePath())) {
                owner.activity.checkedSize -= FileStore.fileIndex.get(file.getAbsolutePath()).length;
            }
        }

        // The title is rewritten on every click, even when the total did not change.
        owner.activity.checkedSizeItem.setTitle(AppUtils.formatSize(owner.activity.checkedSize));
    }

    public PhotoCheckListener(ClearPhotographActivity.PhotoGroupAdapter owner, CheckBox checkBox, File file, Long time) {
        this.owner = owner;
        this.checkBox = checkBox;
        this.file = file;
        this.time = time;
    }
}
