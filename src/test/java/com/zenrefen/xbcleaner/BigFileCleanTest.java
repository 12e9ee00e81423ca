/*
 * Drives the big-file screen from the home tab, reading rows directly from its RecyclerView and
 * answering dialogs through ShadowAlertDialog. Each test starts from AppHost.storage() and
 * AppHost.start(), clicks the card, builds ClearBigFileActivity from the queued intent, and waits
 * until more than three rows have loaded. row() forces a layout tall enough for every holder to
 * exist, so any position can be read without scrolling; ok() confirms the latest dialog. The first
 * test checks order, sizes, ticking, opening, copying, moving and deleting in one sequence. The
 * second checks that a copy inserted into the list shifts which file a later long press acts on.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.ui.filecleanfragment.ClearBigFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.cleaner.files.PathState;
import app.filebrowser.FileStore;
import app.util.AppUtils;

/** Job 7: the home tab's big-file card lists files by size; tick, checked size, open, copy, move, delete. */
@RunWith(RobolectricTestRunner.class)
public class BigFileCleanTest {

    /** Lays the list out tall enough for every row and returns the row at the position. */
    static View row(RecyclerView list, int position) {
        // With a 40,000 px exact height every row gets a holder; for a row off screen,
        // findViewHolderForAdapterPosition would return null and .itemView would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first RecyclerView under the view. */
    static RecyclerView list(View view) {
        // Depth-first: the first RecyclerView found in child order is returned.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static void ok() {
        AppHost.idle();
        // The looper runs before the click so the dialog is shown, and after it so the work the
        // click posts runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    @Test
    public void listsBySizeTicksOpensCopiesMovesAndDeletes() throws Exception {
        File root = AppHost.storage();
        MainActivity main = AppHost.start();
        main.findViewById(R.id.layout_clear_big_file).performClick();
        ClearBigFileActivity screen = AppHost.next(ClearBigFileActivity.class);
        // More than three rows means the list has loaded past its top three.
        AppHost.waitFor(() -> screen.adapter.getItemCount() > 3);
        RecyclerView list = screen.findViewById(R.id.recycler_view);

        // Largest first, each row with its byte size (not its date).
        String[] names = {"backup.zip", "clip.mp4", "song.mp3"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) row(list, i).findViewById(R.id.text_name)).getText().toString());
        }
        assertEquals("大小：" + AppUtils.formatSize(500_000), ((TextView) row(list, 1).findViewById(R.id.text_size)).getText().toString());

        // Tick three rows: the title sums their sizes.
        row(list, 0).findViewById(R.id.checkbox).performClick();
        row(list, 1).findViewById(R.id.checkbox).performClick();
        // Traced by size: backup.zip, clip.mp4, song.mp3, IMG_002 (210,000), IMG_001 (200,000),
        // IMG_003 (190,000), then game.apk (120,000) at position 6.
        row(list, 6).findViewById(R.id.checkbox).performClick();
        assertEquals("game.apk", ((TextView) row(list, 6).findViewById(R.id.text_name)).getText().toString());
        // 12,582,912 + 500,000 + 120,000 = 13,202,912 bytes, formatted the same way as the title.
        assertEquals(AppUtils.formatSize(12 * 1024 * 1024 + 500_000 + 120_000), screen.checkedSizeItem.getTitle().toString());

        // A row tap opens its file.
        row(list, 1).performClick();
        // Reads and removes the intent the tap started.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith("clip.mp4"));

        // Long press: copy to (Documents by default) puts the copy below its source.
        row(list, 2).performLongClick();
        // Item 0 is copy-to; confirming without choosing a target uses Documents.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ok();
        File copy = new File(root, "Documents/song.mp3");
        // The copy is expected at index 3, directly below song.mp3 at index 2.
        AppHost.waitFor(() -> screen.adapter.items.size() > 3 && screen.adapter.items.get(3).path.equals(copy.getPath()));
        assertTrue(copy.exists() && new File(root, "Music/song.mp3").exists());

        // Long press: move to (Pictures) changes the row's path in place.
        row(list, 2).performLongClick();
        // Item 1 is move-to; the Pictures chip is picked in the next dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppHost.idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.chip_pictures).performClick();
        ok();
        File moved = new File(root, "Pictures/song.mp3");
        // The row stays at index 2 and only its path changes.
        AppHost.waitFor(() -> screen.adapter.items.get(2).path.equals(moved.getPath()));
        assertTrue(moved.exists() && !new File(root, "Music/song.mp3").exists());
        assertEquals("大小：" + AppUtils.formatSize(300_000), ((TextView) row(list, 2).findViewById(R.id.text_size)).getText().toString());

        // The fab deletes the ticked files through the clean list and FileCleaner; their rows go (the copy
        // inserted above game.apk does not shift which row goes).
        List<String> left = new ArrayList<>();
        // Captured before the fab, so the order of the surviving rows is known; checkedPaths is
        // keyed by path, so game.apk stays ticked after the copy moved it to position 7.
        for (PathState item : screen.adapter.items) if (!screen.adapter.checkedPaths.containsKey(item.path)) left.add(item.path);
        screen.findViewById(R.id.fab).performClick();
        ok();
        // Waits for both the file to go and the row count to shrink.
        AppHost.waitFor(() -> !new File(root, "Download/backup.zip").exists() && screen.adapter.items.size() == left.size());
        assertFalse(new File(root, "Movies/clip.mp4").exists() || new File(root, "Download/game.apk").exists());
        List<String> shown = new ArrayList<>();
        for (PathState item : screen.adapter.items) shown.add(item.path);
        assertEquals(left, shown);
        // The deleted path is also gone from the shared index.
        assertFalse(FileStore.fileIndex.containsKey(new File(root, "Download/backup.zip").getPath()));
        assertTrue(screen.adapter.checkedPaths.isEmpty());
        assertEquals(AppUtils.formatSize(0), screen.checkedSizeItem.getTitle().toString());
    }

    /** A copy rebinds the rows below it, so a shown row below copies below itself. */
    @Test
    public void rowBelowACopyCopiesBelowItself() throws Exception {
        File root = AppHost.storage();
        AppHost.start().findViewById(R.id.layout_clear_big_file).performClick();
        ClearBigFileActivity screen = AppHost.next(ClearBigFileActivity.class);
        AppHost.waitFor(() -> screen.adapter.getItemCount() > 3);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        String[] copies = {new File(root, "Documents/backup.zip").getPath(), new File(root, "Documents/clip.mp4").getPath()};
        for (int i = 0; i < 2; i++) {
            // i = 0 presses position 0 (backup.zip), whose copy lands at 1; i = 1 then presses
            // position 2, which now holds clip.mp4.
            row(list, 2 * i).performLongClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            ok();
            String copy = copies[i];
            AppHost.waitFor(() -> screen.adapter.items.stream().anyMatch(item -> item.path.equals(copy)));
        }
        // clip.mp4 sits at index 2, so its copy lands directly below it at index 3.
        assertEquals(copies[1], screen.adapter.items.get(3).path);
    }
}
