/*
 * Counts the files and sums their sizes for five category codes from FileStore, using the "sortby"
 * string list carried by the intent. The counts and totals are then written into five text views
 * of the fragment. run does all five queries on whichever thread runs it. Only the text updates
 * are posted to the UI thread through the fragment's activity, because views may only be touched
 * there.
 */
package app.cleaner.files;

import android.content.Intent;
import android.widget.TextView;

import app.helper.StringBuilderUtils;
import app.filebrowser.FileStore;
import app.util.AppUtils;
import com.zenrefen.xbcleaner.R;
import com.zenrefen.xbcleaner.ui.filecleanfragment.HomeFragment;

import java.util.List;

public class CategoryCountTask implements Runnable {
    /**
     * The fragment must keep its rootView and still be attached when the results are posted.
     */
    public final HomeFragment fragment;
    public final Intent intent;
    public CategoryCountTask(HomeFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    public void run() {
        //音频数量
        // Category codes 20 to 24 are queried in this order, all with the same "sortby" list from
        // the intent. An empty result gives a count and size of 0.
        List<FileSizeEntry> audioFiles = FileStore.filterFiles(20, intent.getStringArrayListExtra("sortby"));
        final int audioCount = audioFiles.size();
        long audioSize = 0;
        // Each total is summed from the size stored in each entry, not read again from disk. The
        // running total is a long, so the sum of many large files does not wrap as an int would.
        for (FileSizeEntry entry : audioFiles) {
            audioSize += entry.size;
        }
        //视频数量
        List<FileSizeEntry> videoFiles = FileStore.filterFiles(21, intent.getStringArrayListExtra("sortby"));
        final int videoCount = videoFiles.size();
        long videoSize = 0;
        for (FileSizeEntry entry : videoFiles) {
            videoSize += entry.size;
        }
        //图片数量
        List<FileSizeEntry> imageFiles = FileStore.filterFiles(22, intent.getStringArrayListExtra("sortby"));
        final int imageCount = imageFiles.size();
        long imageSize = 0;
        for (FileSizeEntry entry : imageFiles) {
            imageSize += entry.size;
        }
        //文档数量
        List<FileSizeEntry> documentFiles = FileStore.filterFiles(23, intent.getStringArrayListExtra("sortby"));
        final int documentCount = documentFiles.size();
        long documentSize = 0;
        for (FileSizeEntry entry : documentFiles) {
            documentSize += entry.size;
        }
        //压缩包数量
        List<FileSizeEntry> archiveFiles = FileStore.filterFiles(24, intent.getStringArrayListExtra("sortby"));
        final int archiveCount = archiveFiles.size();
        long archiveSize = 0;
        for (FileSizeEntry entry : archiveFiles) {
            archiveSize += entry.size;
        }

        // These final copies are needed because the anonymous Runnable below can only capture
        // final locals, and the sums were built in variables that changed in the loops.
        final long finalAudioSize = audioSize;
        final long finalVideoSize = videoSize;
        final long finalImageSize = imageSize;
        final long finalDocumentSize = documentSize;
        final long finalArchiveSize = archiveSize;
        // getActivity() returns null once the fragment is detached, so this call needs the
        // fragment to still be attached when the queries finish.
        fragment.getActivity().runOnUiThread(new Runnable() {
            // Each label reads as the count, a space, then the formatted size in parentheses. For
            // example, a count of 3 and a size of 2048 give "3 (" plus AppUtils.formatSize(2048)
            // plus ")".
            @Override
            public void run() {
                ((TextView) fragment.rootView.findViewById(R.id.text_music_count)).setText(StringBuilderUtils.newBuilder("").append(audioCount).append(" (").append(AppUtils.formatSize(finalAudioSize)).append(")").toString());
                ((TextView) fragment.rootView.findViewById(R.id.text_video_count)).setText(StringBuilderUtils.newBuilder("").append(videoCount).append(" (").append(AppUtils.formatSize(finalVideoSize)).append(")").toString());
                ((TextView) fragment.rootView.findViewById(R.id.text_picture_count)).setText(StringBuilderUtils.newBuilder("").append(imageCount).append(" (").append(AppUtils.formatSize(finalImageSize)).append(")").toString());
                ((TextView) fragment.rootView.findViewById(R.id.text_document_count)).setText(StringBuilderUtils.newBuilder("").append(documentCount).append(" (").append(AppUtils.formatSize(finalDocumentSize)).append(")").toString());
                ((TextView) fragment.rootView.findViewById(R.id.text_zip_count)).setText(StringBuilderUtils.newBuilder("").append(archiveCount).append(" (").append(AppUtils.formatSize(finalArchiveSize)).append(")").toString());
            }
        });
    }
}
