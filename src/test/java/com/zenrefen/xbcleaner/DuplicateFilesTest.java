/*
 * Robolectric tests of the duplicate-files screen, opened from a home-tab card. Files that share a
 * name are grouped only when their sizes agree, and each file in a group can be opened, moved
 * elsewhere or deleted. open() launches the app, clicks the card, waits for the progress bar to go
 * and returns the list; lay() writes one file of a name per folder. The tests read
 * DuplicateGroupAdapter's keys (the group order) and groups (the paths for each name) directly. A
 * report.pdf group is present before any file is laid.
 */
package com.zenrefen.xbcleaner;

import static com.zenrefen.xbcleaner.HomeTab.await;
import static com.zenrefen.xbcleaner.HomeTab.home;
import static com.zenrefen.xbcleaner.HomeTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.zenrefen.xbcleaner.ui.filecleanfragment.ClearRepeatFileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.cleaner.files.DuplicateGroupAdapter;
import app.filebrowser.FileStore;
import app.filebrowser.MediaItem;

/** Job 6 of the home issue: files of one name and size, grouped; delete one, open, save as. */
@RunWith(RobolectricTestRunner.class)
public class DuplicateFilesTest {

    /**
     * The storage root, set up afresh before each test.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        root = AppHost.storage();
    }

    private RecyclerView open() {
        View cards = home(AppHost.start()).rootView;
        // Starts from the launch are drained first, so AppHost.next reads the screen that the card
        // starts.
        HomeTab.drainStarted();
        cards.findViewById(R.id.layout_clear_repeat_file).performClick();
        ClearRepeatFileActivity screen = AppHost.next(ClearRepeatFileActivity.class);
        // The rows are read only after the progress bar is gone, which marks the grouping as done.
        AppHost.waitFor(() -> screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return HomeTab.list(screen.findViewById(R.id.recycler_view));
    }

    @Test
    public void duplicatesAreGroupedAndOneCanBeOpenedSavedElsewhereOrDeleted() {
        RecyclerView rows = open();
        DuplicateGroupAdapter groups = (DuplicateGroupAdapter) rows.getAdapter();
        String documents = new File(root, "Documents/report.pdf").getPath();
        String download = new File(root, "Download/report.pdf").getPath();
        String saved = new File(root, "xbcleaner/report.pdf").getPath();
        // report.pdf is the only group in the starting storage; its two paths are compared as
        // sets, so their order does not matter.
        assertEquals(Arrays.asList("report.pdf"), groups.keys);
        List<String> group = groups.groups.get("report.pdf");
        assertEquals(new HashSet<>(Arrays.asList(documents, download)), new HashSet<>(group));
        // The head shows the number of files in the group.
        assertEquals("2项", text(rows.getChildAt(0), R.id.text_head));
        ViewGroup files = rows.getChildAt(0).findViewById(R.id.layout_duplicate_file_container);
        assertEquals("24.41KB", text(files.getChildAt(0), R.id.text_size));

        // A click on a file must start ACTION_VIEW on a URI that ends in the file's name.
        files.getChildAt(0).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith("/report.pdf"));

        // The first path is kept now, because the group list is updated in place by the move.
        String first = group.get(0);
        files.getChildAt(0).performLongClick();
        android.app.AlertDialog move = HomeTab.alert("移动到");
        // Checking the xbcleaner chip picks xbcleaner/ under the storage root as the target, which
        // is where saved points.
        HomeTab.find(move.getWindow().getDecorView(), ChipGroup.class).check(R.id.chip_xbcleaner);
        move.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait holds until the group's first entry is the saved path; afterwards the file
        // exists only at its new place.
        await(saved, () -> group.get(0));
        assertEquals("另存成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(first).exists());
        assertTrue(new File(saved).exists());

        // The list is fetched again, so its rows show the moved path.
        rows = HomeTab.list(rows);
        files = rows.getChildAt(0).findViewById(R.id.layout_duplicate_file_container);
        assertEquals(saved, text(files.getChildAt(0), R.id.text_path));
        // Deleting the other copy leaves only saved in the group. Neither original path exists
        // afterwards: one was moved and one was deleted.
        files.getChildAt(1).findViewById(R.id.text_clean).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(saved), group);
        assertTrue(new File(saved).exists());
        assertFalse(new File(documents).exists() || new File(download).exists());
        rows = HomeTab.list(rows);
        // The head now counts one file.
        assertEquals("1项", text(rows.getChildAt(0), R.id.text_head));
    }

    /**
     * Same name is not enough: a pair must have one size, and a bigger group drops the files below its mean
     * until the rest agree (two equal files left are a group). Groups sort by size, largest first.
     */
    @Test
    public void groupsKeepOnlyFilesOfOneNameAndSize() throws Exception {
        // All three all.bin files are 30,000 bytes, so they form a group. two.bin has a mean of
        // 8,000, so the 4,000-byte file drops and the two 10,000-byte files remain. pair.bin's
        // sizes differ. three.bin has a mean of about 7,667, and after the 4,000-byte file drops,
        // the 10,000 and 9,000 files still differ. single.bin has no partner.
        lay("all.bin", 30_000, 30_000, 30_000);
        lay("two.bin", 10_000, 10_000, 4_000);
        lay("pair.bin", 10_000, 9_000);
        lay("three.bin", 10_000, 9_000, 4_000);
        lay("single.bin", 10_000);
        DuplicateGroupAdapter groups = (DuplicateGroupAdapter) open().getAdapter();
        // Groups sort by size: all.bin at 30,000 bytes each comes first, two.bin at 10,000 bytes
        // each comes last, and report.pdf falls between them.
        assertEquals(Arrays.asList("all.bin", "report.pdf", "two.bin"), groups.keys);
        assertEquals(3, groups.groups.get("all.bin").size());
        assertEquals(new HashSet<>(Arrays.asList(new File(root, "Download/two.bin").getPath(), new File(root, "Music/two.bin").getPath())),
                new HashSet<>(groups.groups.get("two.bin")));
    }

    private void lay(String name, long... lengths) throws Exception {
        // The i-th length goes into the i-th folder of Download, Music and Movies, so at most
        // three lengths can be given.
        String[] folders = {"Download", "Music", "Movies"};
        for (int i = 0; i < lengths.length; i++) AppStart.write(new File(root, folders[i] + "/" + name), lengths[i], 0);
    }

    /** A group whose first file has the mean size but whose sizes differ is no group. */
    @Test
    public void mixedSizesAreNoGroupWhicheverFileComesFirst() throws Exception {
        // The three files start equal at one byte; after launch they are rewritten to different
        // sizes before the screen opens.
        lay("mean.bin", 1, 1, 1);
        View cards = home(AppHost.start()).rootView;
        HomeTab.drainStarted();
        long[] sizes = {10_000, 5_000, 15_000};
        int i = 0;
        // The files are resized in the order FileStore.listLargeFiles lists them. The first gets
        // 10,000 bytes, the mean of 10,000, 5,000 and 15,000. A fourth listed match would overrun
        // sizes and throw.
        for (MediaItem item : FileStore.listLargeFiles()) if (item.path.endsWith("/mean.bin")) AppStart.write(new File(item.path), sizes[i++], 0);
        cards.findViewById(R.id.layout_clear_repeat_file).performClick();
        ClearRepeatFileActivity screen = AppHost.next(ClearRepeatFileActivity.class);
        AppHost.waitFor(() -> screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // Only report.pdf remains: dropping the 5,000-byte file below the mean leaves 10,000 and
        // 15,000, which still differ.
        assertEquals(Arrays.asList("report.pdf"), ((DuplicateGroupAdapter) ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter()).keys);
    }
}
