package app.cleaner.core.ui.items;

import com.zenrefen.xbcleaner.ui.timeclear.ClearUserDefinedFileActivity;
import android.content.Intent;
import android.view.View;

import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ShortcutProcessActivity;
import com.zenrefen.xbcleaner.ui.filecleanfragment.PreviewFolderActivity;

import java.io.File;

/**
 * Row click of the custom clean list: a folder opens in the preview screen with a zoom that
 * depends on where the row sits on screen, a file opens directly.
 */
public class InterceptClickListener implements View.OnClickListener {
    public final ClearUserDefinedFileActivity.FileAdapter adapter;
    public final File file;
    public final int position;

    public InterceptClickListener(ClearUserDefinedFileActivity.FileAdapter adapter, File file, int position) {
        this.adapter = adapter;
        this.file = file;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (file.isDirectory()) {
            // The middle of the visible range, by integer division; with rows 4 to 11 visible it
            // is (4 + 11) / 2 = 7.
            int midPosition = (adapter.activity.layoutManager.findFirstVisibleItemPosition()
                    + adapter.activity.layoutManager.findLastVisibleItemPosition()) / 2;
            Intent intent = new Intent(adapter.activity, PreviewFolderActivity.class);
            intent.putExtra("folderPath", file.getAbsolutePath());
            // Above the middle rows 1, below them 2, the three middle rows 3.
            int index = position < midPosition - 1 ? 1 : (position > midPosition + 1 ? 2 : 3);
            intent.putExtra("index", index);
            adapter.activity.startActivity(intent);
            // The enter animation follows index (zoom_enter1, zoom_enter2, else zoom_enter) while
            // the old screen keeps anim_nothing; it has to come right after startActivity to apply
            // to this transition.
            adapter.activity.overridePendingTransition(index == 1 ? R.anim.zoom_enter1
                    : (index == 2 ? R.anim.zoom_enter2 : R.anim.zoom_enter), R.anim.anim_nothing);
        } else {
            ShortcutProcessActivity.openFile(file, v.getContext());
        }
    }
}
