/*
 * Exercises the later clean screens by starting each activity directly with the extras its callers
 * send. The tests tick rows through laid-out RecyclerViews, confirm deletes in the latest
 * AlertDialog, and wait for files to leave both the disk and the adapters. setUp adds cache-named
 * files, three equal dup.bin copies, an unequal pair.bin pair and fixed modification times to the
 * storage. It then starts the app so FileStore holds these files, and clears the activities the
 * start opened. Where a screen exists in two packages, the test runs the same steps against both.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.ui.bigfilelist.ClearBigFileActivity;
import com.zenrefen.xbcleaner.ui.classifyfilelist.CleanAllSortedFileActivity;
import com.zenrefen.xbcleaner.ui.classifyfilelist.FeatureTipDialog;
import com.zenrefen.xbcleaner.ui.clearrepeat.ClearRepeatFileActivity;
import com.zenrefen.xbcleaner.ui.clearrepeat.RepeatFileAdapter;
import com.zenrefen.xbcleaner.ui.filecleanfragment.CleanCacheActivity;
import com.zenrefen.xbcleaner.ui.previewfolderlist.PreviewFolderActivity;
import com.zenrefen.xbcleaner.ui.timelineclean.TimeLineCleanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import app.filebrowser.FileStore;
import app.filebrowser.MediaItem;
import app.filelist.FileInfoMap;
import app.main.storage.Preferences;
import app.util.AppUtils;

/** Job 4 of issue 8: the later big-file, sorted, duplicate, folder preview, time-line and cache screens. */
@RunWith(RobolectricTestRunner.class)
public class LaterCleanScreensTest {

    /**
     * Storage root; setUp writes into it before the app starts, so the scan includes these files.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        root = AppHost.storage();
        // cache_a.bin and cache_b.bin add 20,000 and 10,000 bytes to the cache kind. With the game
        // cache's 100,000 that makes the 130,000 checked when the sorted caches screen opens.
        AppStart.write(new File(root, "Download/cache_a.bin"), 20_000, 0);
        AppStart.write(new File(root, "Pictures/cache_b.bin"), 10_000, 0);
        // Three equal dup.bin copies. a's time is set older, so the newer rule ticks only b and c.
        for (String dir : new String[]{"a", "b", "c"}) AppStart.write(new File(root, dir + "/dup.bin"), 10_000, 0);
        new File(root, "a/dup.bin").setLastModified(1_600_000_000_000L);
        // The pair.bin copies differ in size, 5,000 against 6,000, so they form no duplicate
        // group.
        AppStart.write(new File(root, "x/pair.bin"), 5_000, 0);
        AppStart.write(new File(root, "y/pair.bin"), 6_000, 0);
        // The two report.pdf files get distinct times with the Documents copy older, so the newer
        // rule ticks the Download copy.
        new File(root, "Documents/report.pdf").setLastModified(1_500_000_000_000L);
        new File(root, "Download/report.pdf").setLastModified(1_500_000_500_000L);
        AppHost.start();
        // Clears the intents from the app's start, so the preview intent read later is the first
        // one left.
        HomeTab.drainStarted();
    }

    private String path(String relative) {
        // Absolute form of a path under the root, to compare with the paths the screens hold.
        return new File(root, relative).getAbsolutePath();
    }

    /** Starts the screen with the intent its callers send. */
    private static <T extends Activity> T open(Class<T> type, Intent extras) {
        // setup() takes the activity through create, start and resume, so the screen has begun
        // loading when open returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static MenuItem item(Activity screen, int id) {
        // The checked size is shown as the title of a toolbar menu item, so the tests read it from
        // the toolbar's menu.
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static void tap(CheckBox box, boolean checked) {
        // The box is pressed before the change so it counts as the user's. It is left pressed
        // afterwards, so a later code-driven change has to clear that first.
        box.setPressed(true);
        box.setChecked(checked);
    }

    private static void confirm() {
        // Idling first lets the confirm dialog show, and idling after runs the work the positive
        // button posts.
        AppHost.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    @Test
    public void bigFilesTickOneOrAllAndDeleteTheTicked() {
        ClearBigFileActivity screen = open(ClearBigFileActivity.class, new Intent());
        // The list fills off the main thread, so the test waits for rows, which then come in
        // falling size with backup.zip before clip.mp4.
        AppHost.waitFor(() -> screen.adapter.getItemCount() > 3);
        assertEquals(path("Download/backup.zip"), screen.adapter.items.get(0).path);
        assertEquals(path("Movies/clip.mp4"), screen.adapter.items.get(1).path);
        RecyclerView list = HomeTab.list(screen.findViewById(R.id.recycler_view));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkbox).performClick();
        // Ticking clip.mp4 alone sets the checked size to its 500,000 bytes.
        assertEquals(AppUtils.formatSize(500_000), item(screen, R.id.menu_checked_size).getTitle().toString());

        // The box ticks every row only when tapped; set by the code it does nothing.
        CheckBox all = (CheckBox) item(screen, R.id.action_check_all).getActionView();
        tap(all, true);
        assertEquals(screen.adapter.items.size(), screen.adapter.checkedPaths.size());
        all.setPressed(false);
        all.setChecked(false);
        // An unpressed setChecked(false) leaves every row ticked, while a pressed untick clears
        // them all.
        assertEquals(screen.adapter.items.size(), screen.adapter.checkedPaths.size());
        tap(all, true);
        tap(all, false);
        assertTrue(screen.adapter.checkedPaths.isEmpty());

        // The list is laid out again so the holders match the current rows before clicking.
        list = HomeTab.list(screen.findViewById(R.id.recycler_view));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox).performClick();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkbox).performClick();
        int before = screen.adapter.items.size();
        screen.findViewById(R.id.fab).performClick();
        confirm();
        AppHost.waitFor(() -> !(new File(root, "Download/backup.zip").exists() || new File(root, "Movies/clip.mp4").exists()));
        // Both deleted rows leave the adapter, song.mp3 moves to the top, and the checked size
        // returns to 0B.
        assertEquals(before - 2, screen.adapter.items.size());
        assertEquals(path("Music/song.mp3"), screen.adapter.items.get(0).path);
        assertEquals("0B", item(screen, R.id.menu_checked_size).getTitle().toString());
    }

    private static List<String> paths(CleanAllSortedFileActivity screen) {
        List<String> paths = new ArrayList<>();
        // Reads the screen's loaded entries in their order, so callers can check the sorting.
        for (Object entry : CleanAllSortedFileActivity.getList(screen)) paths.add(((app.cleaner.files.FileSizeEntry) entry).file.getPath());
        return paths;
    }

    private static Map<?, ?> checked(CleanAllSortedFileActivity screen) {
        return CleanAllSortedFileActivity.getCheckedMap(screen);
    }


    /** From the third use both later sorted screens show the source tip; a cancel puts it away for good, as OK does. */
    @Test
    public void sortedScreensTipIsPutAwayByACancel() {
        // A launch count of 3 is set so the tip shows. The once key is removed before each screen
        // so that both screens show it.
        Preferences.prefs.edit().putLong("launch_count", 3).commit();
        for (Class<? extends Activity> type : Arrays.asList(CleanAllSortedFileActivity.class,
                com.zenrefen.xbcleaner.ui.activities.classifyfilelist.CleanAllSortedFileActivity.class)) {
            Preferences.prefs.edit().remove("once_hint_click_file_source_dialog").commit();
            open(type, new Intent().putExtra("type", 0));
            AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof FeatureTipDialog && ShadowDialog.getLatestDialog().isShowing());
            // The tip is closed by cancel rather than a button, and the once key must still end up
            // true.
            ShadowDialog.getLatestDialog().cancel();
            AppHost.idle();
            assertTrue(Preferences.prefs.getBoolean("once_hint_click_file_source_dialog", false));
        }
    }

    /** Caches start all ticked; the popup reverses, ticks a range (or says it needs two ends); the fab deletes. */
    @Test
    public void sortedCachesStartTickedThePopupSelectsAndTheFabDeletes() {
        CleanAllSortedFileActivity screen = open(CleanAllSortedFileActivity.class, new Intent().putExtra("type", 0));
        // The test waits for both the list and all three ticks, since caches start fully ticked.
        AppHost.waitFor(() -> CleanAllSortedFileActivity.getList(screen) != null && checked(screen).size() == 3);
        // Rows fall in size order: the game cache's 100,000 bytes, then 20,000, then 10,000.
        assertEquals(Arrays.asList(path("Android/data/com.example.game/cache"), path("Download/cache_a.bin"),
                path("Pictures/cache_b.bin")), paths(screen));
        assertEquals("清理疑似缓存", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(AppUtils.formatSize(130_000), item(screen, R.id.menu_checked_size).getTitle().toString());

        // The style icon's popup: reverse, range, select all.
        screen.findViewById(R.id.image_file_show_tyle).performClick();
        // After the style icon opens the popup, its actions are called through the screen's static
        // helpers.
        CleanAllSortedFileActivity.selectAllReverse(screen);
        assertTrue(checked(screen).isEmpty());
        assertFalse(CleanAllSortedFileActivity.getSelectAllCheckBox(screen).isChecked());
        // With no ticks a range has no ends, so the screen shows the need-two-items message
        // instead.
        CleanAllSortedFileActivity.selectRange(screen);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.least_select_two_items),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        RecyclerView list = HomeTab.list(screen.findViewById(R.id.recycler_view));
        // Rows 2 and 0 are ticked in reverse order; the range then fills row 1 between them, three
        // ticks in all.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.checkbox).performClick();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox).performClick();
        CleanAllSortedFileActivity.selectRange(screen);
        assertEquals(3, checked(screen).size());
        // selectAll clears every tick here because all three are already ticked.
        CleanAllSortedFileActivity.selectAll(screen);
        assertTrue(checked(screen).isEmpty());

        // A folder row opens the folder preview.
        HomeTab.list(screen.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the folder row opened PreviewFolderActivity with the folder's path in
        // folderPath.
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreviewFolderActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(path("Android/data/com.example.game/cache"), preview.getStringExtra("folderPath"));

        // Only cache_a.bin is ticked before the fab, so the game cache and cache_b.bin remain.
        HomeTab.list(screen.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.checkbox).performClick();
        screen.findViewById(R.id.fab).performClick();
        confirm();
        AppHost.waitFor(() -> !(new File(root, "Download/cache_a.bin").exists()));
        assertEquals(Arrays.asList(path("Android/data/com.example.game/cache"), path("Pictures/cache_b.bin")), paths(screen));
        assertEquals("0B", item(screen, R.id.menu_checked_size).getTitle().toString());

        // A kind under the "sortby" folders starts with nothing ticked.
        CleanAllSortedFileActivity pictures = open(CleanAllSortedFileActivity.class, new Intent().putExtra("type", 22)
                .putStringArrayListExtra("sortby", new ArrayList<>(Arrays.asList(path("DCIM")))));
        // With a sortby root only files under DCIM are taken, and this non-cache kind starts with
        // nothing ticked.
        AppHost.waitFor(() -> CleanAllSortedFileActivity.getList(pictures) != null);
        assertEquals(Arrays.asList(path("DCIM/Camera/IMG_002.jpg"), path("DCIM/Camera/IMG_001.jpg"),
                path("DCIM/Camera/IMG_003.jpg")), paths(pictures));
        assertTrue(checked(pictures).isEmpty());
    }

    private static View file(RecyclerView list, int row, int index) {
        // A group's row holds one child view per file in layout_duplicate_file_container, and
        // index picks the file.
        ViewGroup files = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.layout_duplicate_file_container);
        return files.getChildAt(index);
    }

    /** Same-named files of one size group; "newer" ticks all but the oldest; back ends the selection; the fab deletes. */
    @Test
    public void duplicatesGroupTickTheNewerAndDelete() {
        ClearRepeatFileActivity screen = open(ClearRepeatFileActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        AppHost.waitFor(() -> list.getAdapter() != null);
        RepeatFileAdapter adapter = (RepeatFileAdapter) list.getAdapter();
        // Groups are keyed by file name. pair.bin is absent because its two copies differ in size.
        assertEquals(new HashSet<>(Arrays.asList("dup.bin", "report.pdf")), new HashSet<>(adapter.keys));
        assertEquals(3, adapter.dataMap.get("dup.bin").size());

        // Newer ticks all but the oldest in each group: b and c of dup.bin plus Download's
        // report.pdf, 10,000 + 10,000 + 25,000 = 45,000 bytes.
        shadowOf(screen).clickMenuItem(R.id.menu_select_new);
        assertEquals(new HashSet<>(Arrays.asList(path("b/dup.bin"), path("c/dup.bin"), path("Download/report.pdf"))),
                adapter.checkedSet);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fab).getVisibility());
        assertEquals(AppUtils.formatSize(45_000), item(screen, R.id.menu_checked_size).getTitle().toString());
        // Back during a selection ends the selection and clears the ticks instead of finishing the
        // screen.
        screen.onBackPressed();
        assertTrue(adapter.checkedSet.isEmpty() && !adapter.isSelecting && !screen.isFinishing());

        int report = adapter.keys.indexOf("report.pdf");
        HomeTab.list(list);
        // A long click starts selecting with the first report.pdf ticked, and a plain click adds
        // the second. The list is laid out before each lookup.
        file(list, report, 0).performLongClick();
        HomeTab.list(list);
        file(list, report, 1).performClick();
        assertEquals(2, adapter.checkedSet.size());
        screen.findViewById(R.id.fab).performClick();
        confirm();
        AppHost.waitFor(() -> !(new File(root, "Download/report.pdf").exists() || new File(root, "Documents/report.pdf").exists()));
        // Deleting both report.pdf copies drops its group, and with nothing ticked the fab hides.
        assertEquals(Arrays.asList("dup.bin"), adapter.keys);
        assertEquals(View.GONE, screen.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void folderPreviewWalksIntoFoldersAndBackToItsStart() {
        String game = path("Android/data/com.example.game");
        // The screen opens on the game's data folder; clicking the files row enters that folder,
        // where only save.dat is listed.
        PreviewFolderActivity screen = open(PreviewFolderActivity.class, new Intent().putExtra("folderPath", game).putExtra("index", 3));
        RecyclerView list = HomeTab.list(screen.findViewById(R.id.recycler_view));
        int files = screen.adapter.files.indexOf(new File(game, "files"));
        list.findViewHolderForAdapterPosition(files).itemView.performClick();
        assertEquals(Arrays.asList(new File(game, "files/save.dat")), screen.adapter.files);
        // The first back returns to the start folder without finishing, and only the second back
        // finishes.
        screen.onBackPressed();
        assertEquals(game, screen.folderPath);
        assertTrue(screen.adapter.files.contains(new File(game, "cache")) && !screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** The time line ticks with the checked size and the fab deletes; "only pictures" narrows it and drops the ticks. */
    @Test
    public void timeLineTicksDeletesAndNarrowsToPictures() {
        TimeLineCleanActivity screen = open(TimeLineCleanActivity.class, new Intent());
        AppHost.waitFor(() -> screen.adapter.getItemCount() > 1);
        // Row 1's first checkbox ticks the file named in text_path1, and the checked size shows
        // that file's length.
        View row = HomeTab.list(screen.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView;
        String first = HomeTab.text(row, R.id.text_path1);
        row.findViewById(R.id.checkbox_1).performClick();
        assertEquals(AppUtils.formatSize(new File(first).length()), screen.checkedSizeItem.getTitle().toString());
        screen.findViewById(R.id.fab).performClick();
        confirm();
        // The test waits until the file has left both the disk and the adapter; the delete also
        // empties selectedPaths.
        AppHost.waitFor(() -> !new File(first).exists() && screen.adapter.items.stream().noneMatch(i -> i.path.equals(first)));
        assertTrue(screen.adapter.selectedPaths.isEmpty());

        row = HomeTab.list(screen.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.checkbox_1).performClick();
        // Choosing only pictures drops the tick made just before and reloads the list with images
        // only, IMG_003 first.
        shadowOf(screen).clickMenuItem(R.id.menu_choose_only_picture);
        assertTrue(screen.adapter.selectedPaths.isEmpty());
        AppHost.waitFor(() -> screen.onlyPictures && screen.adapter.items.stream().allMatch(i -> AppUtils.isImage(i.path)));
        assertEquals(path("DCIM/Camera/IMG_003.jpg"), screen.adapter.items.get(0).path);
    }

    @Test
    public void cacheScreenListsTheCachesAndDeletesTheTicked() {
        CleanCacheActivity screen = open(CleanCacheActivity.class, new Intent());
        // The screen lists three cache entries with the game's cache folder first.
        RecyclerView list = HomeTab.list(screen.recyclerView);
        CleanCacheActivity.CacheFileAdapter adapter = (CleanCacheActivity.CacheFileAdapter) list.getAdapter();
        assertEquals(path("Android/data/com.example.game/cache"), adapter.items.get(0).file.getPath());
        assertEquals(3, adapter.items.size());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        confirm();
        AppHost.waitFor(() -> !(new File(root, "Android/data/com.example.game/cache").exists()));
        // The adapter is fetched again after the delete because the screen replaces it;
        // cache_a.bin is then first and nothing is selected.
        CleanCacheActivity.CacheFileAdapter rebuilt = (CleanCacheActivity.CacheFileAdapter) screen.recyclerView.getAdapter();
        assertEquals(path("Download/cache_a.bin"), rebuilt.items.get(0).file.getPath());
        assertTrue(screen.selectedPaths.isEmpty());
    }

    /** Select all while the list still loads ticks it all once it is in; a range runs from the lowest to the highest tick. */
    @Test
    public void sortedSelectAllWhileLoadingAndARangeTickedOutOfOrder() throws Exception {
        // cache_c.bin adds a fourth cache entry. A fresh scan, waited to its end, puts it in
        // FileStore.fileIndex before the index is wrapped.
        AppStart.write(new File(root, "Music/cache_c.bin"), 5_000, 0);
        FileStore.startScan();
        AppHost.waitFor(() -> !FileStore.scanning);
        FileInfoMap index = FileStore.fileIndex;
        for (Class<? extends Activity> type : Arrays.asList(CleanAllSortedFileActivity.class,
                com.zenrefen.xbcleaner.ui.activities.classifyfilelist.CleanAllSortedFileActivity.class)) {
            CountDownLatch loaded = new CountDownLatch(1);
            // The wrapper blocks keySet on every thread except the main one until the latch opens,
            // holding the screen's load while select all is picked. The main thread passes
            // through, so the test itself never blocks.
            FileStore.fileIndex = new FileInfoMap() {
                @Override
                public Set<String> keySet() {
                    // The screen's scan waits until the user has picked select all.
                    try {
                        if (Looper.myLooper() != Looper.getMainLooper()) loaded.await();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    return index.keySet();
                }
            };
            Activity screen = open(type, new Intent().putExtra("type", 0));
            screen.findViewById(R.id.image_file_show_tyle).performClick();
            // onSelectAll is called before the list is in. The real index is restored before the
            // latch opens, so later reads skip the wrapper, and all four entries still end up
            // ticked.
            ReflectionHelpers.callInstanceMethod(screen, "onSelectAll");
            FileStore.fileIndex = index;
            loaded.countDown();
            Map<?, ?> map = ReflectionHelpers.getField(screen, "map");
            AppHost.waitFor(() -> map.size() == 4);

            ReflectionHelpers.callInstanceMethod(screen, "onSelectAllReverse");
            RecyclerView list = HomeTab.list(screen.findViewById(R.id.recycler_view));
            // Rows 1, 3 and 0 are ticked out of order. The range runs from the lowest to the
            // highest tick, row 0 to row 3, so all four are ticked again.
            for (int row : new int[]{1, 3, 0}) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.checkbox).performClick();
            ReflectionHelpers.callInstanceMethod(screen, "onSelectRange");
            assertEquals(4, map.size());
        }
    }

    /** Of three same-named files two equal ones stay a pair; the first at the mean with the sizes mixed is no group. */
    @Test
    public void duplicatesNarrowToFilesOfOneSize() throws Exception {
        List<String> dups = new ArrayList<>();
        // The three dup.bin paths come from FileStore.listLargeFiles, and each case rewrites them
        // with its sizes.
        for (MediaItem item : FileStore.listLargeFiles()) if (item.path.endsWith("/dup.bin")) dups.add(item.path);
        // In the first case, 10,000, 10,000 and 4,000 keep the two equal copies as a group. In the
        // second, 10,000, 5,000 and 15,000 average 10,000, so the first copy sits at the mean with
        // the sizes mixed and no group forms.
        for (long[] sizes : new long[][]{{10_000, 10_000, 4_000}, {10_000, 5_000, 15_000}}) {
            for (int i = 0; i < 3; i++) AppStart.write(new File(dups.get(i)), sizes[i], 0);
            for (Class<? extends Activity> type : Arrays.asList(ClearRepeatFileActivity.class,
                    com.zenrefen.xbcleaner.ui.activities.clearrepeat.ClearRepeatFileActivity.class)) {
                RecyclerView list = open(type, new Intent()).findViewById(R.id.recycler_view);
                AppHost.waitFor(() -> list.getAdapter() != null);
                // report.pdf and, in the first case, dup.bin.
                assertEquals(sizes[1] == sizes[0] ? 2 : 1, list.getAdapter().getItemCount());
            }
        }
    }
}
