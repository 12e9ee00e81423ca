package app.cleaner.files;

import android.content.Intent;
import android.widget.TextView;

import app.helper.StringBuilderUtils;
import app.filebrowser.FileStore;
import app.util.AppUtils;
import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ui.filecleanfragment.HomeFragment;

import java.util.ArrayList;

/**
 * Counts and totals five file categories, then posts the results to the home fragment's views.
 */
public class CategoryCountTask implements Runnable {
    public final HomeFragment fragment;
    public final Intent intent;
    public CategoryCountTask(HomeFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    public void run() {
        //音频数量
        FileStore fileStore = null;
        // Category codes 20 to 24 are queried in this order, all with the same "sortby" list from
        // the intent. An empty result gives a count and size of 0.
        ArrayList<FileSizeEntry> filesItem1 = (ArrayList) fileStore.filterFiles(20, intent.getStringArrayListExtra("sortby"));
        final int index1 = filesItem1.size();
        // Despite its name, index2 holds the audio byte total. The counts are index1 and index3 to
        // index6.
        long index2 = 0;
        for (FileSizeEntry fileItem : filesItem1) {
            index2 += fileItem.size;
        }
        //视频数量
        ArrayList<FileSizeEntry> filesItem2 = (ArrayList) fileStore.filterFiles(21, intent.getStringArrayListExtra("sortby"));
        final int index3 = filesItem2.size();
        long size = 0;
        for (FileSizeEntry fileItem : filesItem2) {
            size += fileItem.size;
        }
        //图片数量
        ArrayList<FileSizeEntry> filesItem3 = (ArrayList) fileStore.filterFiles(22, intent.getStringArrayListExtra("sortby"));
        final int index4 = filesItem3.size();
        long size2 = 0;
        for (FileSizeEntry fileItem : filesItem3) {
            size2 += fileItem.size;
        }
        //文档数量
        ArrayList<FileSizeEntry> filesItem4 = (ArrayList) fileStore.filterFiles(23, intent.getStringArrayListExtra("sortby"));
        final int index5 = filesItem4.size();
        long size3 = 0;
        for (FileSizeEntry fileItem : filesItem4) {
            size3 += fileItem.size;
        }
        //压缩包数量
        ArrayList<FileSizeEntry> filesItem5 = (ArrayList) fileStore.filterFiles(24, intent.getStringArrayListExtra("sortby"));
        final int index6 = filesItem5.size();
        long size4 = 0;
        for (FileSizeEntry fileItem : filesItem5) {
            size4 += fileItem.size;
        }

        // The totals are reassigned inside their loops, so the anonymous Runnable can only capture
        // these final copies.
        final long finalSize = index2;
        final long finalSize1 = size;
        final long finalSize2 = size2;
        final long finalSize3 = size3;
        final long finalSize4 = size4;
        // Views may only be changed on the main thread, so the text update is posted there.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each label becomes the count followed by its formatted size in parentheses.
                StringBuilderUtils utils = null;
                AppUtils appUtils = null;
                ((TextView) fragment.rootView.findViewById(R.id.text_music_count)).setText(utils.newBuilder("").append(index1).append(" (").append(appUtils.formatSize(finalSize)).append(")").toString());
                ((TextView) fragment.rootView.findViewById(R.id.text_video_count)).setText(utils.newBuilder("").append(index3).append(" (").append(appUtils.formatSize(finalSize1)).append(")").toString());
                ((TextView) fragment.rootView.findViewById(R.id.text_picture_count)).setText(utils.newBuilder("").append(index4).append(" (").append(appUtils.formatSize(finalSize2)).append(")").toString());
                ((TextView) fragment.rootView.findViewById(R.id.text_document_count)).setText(utils.newBuilder("").append(index5).append(" (").append(appUtils.formatSize(finalSize3)).append(")").toString());
                ((TextView) fragment.rootView.findViewById(R.id.text_zip_count)).setText(utils.newBuilder("").append(index6).append(" (").append(appUtils.formatSize(finalSize4)).append(")").toString());
            }
        });
    }
}
