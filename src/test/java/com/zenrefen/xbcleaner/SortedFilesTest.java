/*
 * Covers the home tab's suspected-file and category cards and the CleanAllSortedFileActivity list
 * they open. setUp writes four files, of 100,000, 1,000, 50,000 and 20,000 bytes, into the storage
 * tree from AppHost and installs the app that owns the first three. Each test starts the main
 * activity through start(), opens a list with open() or caches(), and then reads the adapter
 * through paths() and the view holders through holder(). Sizes appear in units of 1024 with two
 * decimals: for example 20,000 / 1024 gives "19.53KB".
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
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.zenrefen.xbcleaner.ui.filecleanfragment.CleanAllSortedFileActivity;
import com.zenrefen.xbcleaner.ui.filecleanfragment.HomeFragment;
import com.zenrefen.xbcleaner.ui.filecleanfragment.PreviewFolderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.cleaner.files.FileSizeEntry;
import app.main.storage.Preferences;

/** Job 5 of the home issue: the suspected-kind and category cards and the screen they open. */
@RunWith(RobolectricTestRunner.class)
public class SortedFilesTest {

    private File root;
    private View cards;

    @Before
    public void setUp() throws Exception {
        // Keeps the storage root so that path() can build the absolute paths that the adapter
        // reports.
        root = AppHost.storage();
        AppStart.write(new File(root, "Android/data/com.example.game/files/bgm.mp3"), 100_000, 0);
        AppStart.write(new File(root, "Android/data/com.example.game/cache/thumbs/t1.jpg"), 1_000, 0);
        AppStart.write(new File(root, "Android/data/com.example.game/files/web.cache"), 50_000, 0);
        AppStart.write(new File(root, "Download/cache_a.bin"), 20_000, 0);
        AppHost.installApp("com.example.game", "示例游戏", null);
    }

    @After
    public void tearDown() {
        // sortByList is static, so it is cleared after each test to stop one test's app choice
        // from narrowing the next test's lists.
        HomeFragment.sortByList = null;
    }

    private void start() {
        // Drains the started intents right after startup, so the later checks see only intents
        // caused by the test's own taps.
        cards = home(AppHost.start()).rootView;
        HomeTab.drainStarted();
    }

    /**
     * The app chooser narrows the category counts and the list a category card opens. From the third start
     * on, the first list shows the tip about the source label, once.
     */
    @Test
    public void appChooserNarrowsTheCategoryListsAndTheTipShowsOnce() {
        // The stored count is 2, so this start is the third one, the first on which the tip may
        // appear.
        Preferences.prefs.edit().putLong("launch_count", 2).commit();
        start();
        await("2 (390.63KB)", () -> text(cards, R.id.text_music_count));

        cards.findViewById(R.id.text_sort_by).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView apps = chooser.getListView();
        int game = -1;
        // The chooser's row order is not fixed, so the app's row is found by its label; position 0
        // is always the entry for all apps.
        for (int i = 0; i < apps.getCount(); i++) if ("示例游戏".equals(apps.getItemAtPosition(i))) game = i;
        assertEquals("所有应用", apps.getItemAtPosition(0));
        apps.performItemClick(null, game, game);
        assertEquals("示例游戏", text(cards, R.id.text_sort_by));
        // Narrowed to the one app, the audio card holds only bgm.mp3: 100,000 / 1024 = 97.66KB.
        await("1 (97.66KB)", () -> text(cards, R.id.text_music_count));
        assertEquals("0 (0B)", text(cards, R.id.text_zip_count));

        cards.findViewById(R.id.layout_audio).performClick();
        CleanAllSortedFileActivity audio = open("音频");
        assertEquals(Arrays.asList(path("Android/data/com.example.game/files/bgm.mp3")), paths(audio));
        HomeTab.alert("功能提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        cards.findViewById(R.id.layout_clear_log_question).performClick();
        open("清理疑似日志文件");
        // Counts every dialog shown so far with the tip's title; opening a second list must not
        // show the tip again.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof android.app.AlertDialog
                && "功能提示".equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getTitle()))).count());
    }

    /** Ticking one row, all rows, or all rows of one source sets the title's size; the fab deletes the ticked rows. */
    @Test
    public void tickOneAllOrOneSourceThenDeleteTheTickedFiles() {
        CleanAllSortedFileActivity screen = caches();
        String cacheDir = path("Android/data/com.example.game/cache");
        // The cache list holds the cache folder as one row, followed by the two files whose names
        // suggest a cache.
        assertEquals(Arrays.asList(cacheDir, path("Android/data/com.example.game/files/web.cache"), path("Download/cache_a.bin")),
                paths(screen));
        RecyclerView rows = HomeTab.list(screen.recyclerView);
        holder(rows, 2).checkBox.performClick();
        // Row 2 is cache_a.bin, 20,000 bytes, shown as 19.53KB.
        assertEquals("19.53KB", screen.checkedSizeItem.getTitle().toString());

        CheckBox all = (CheckBox) ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_check).getActionView();
        all.setChecked(true);
        // All rows add up to 171,000 bytes, so the cache folder holds 101,000 of them; 171,000 /
        // 1024 = 166.99KB.
        assertEquals("166.99KB", screen.checkedSizeItem.getTitle().toString());
        all.setChecked(false);
        assertEquals("0B", screen.checkedSizeItem.getTitle().toString());

        rows = HomeTab.list(screen.recyclerView);
        assertEquals("示例游戏", holder(rows, 0).sourceView.getText().toString());
        // Only the app's own files show a source label, so the Download file's label is hidden.
        assertEquals(View.GONE, holder(rows, 2).sourceView.getVisibility());
        holder(rows, 0).sourceView.performClick();
        assertEquals("您已勾选所有示例游戏的文件", ShadowToast.getTextOfLatestToast());
        // Tapping the label ticks the app's folder and web.cache: 101,000 + 50,000 = 151,000
        // bytes, shown as 147.46KB.
        assertEquals("147.46KB", screen.checkedSizeItem.getTitle().toString());

        screen.findViewById(R.id.fab).performClick();
        android.app.AlertDialog list = HomeTab.alert("清理列表");
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the deletion the list reloads with only the unticked file, and the ticked size
        // returns to 0B.
        await(Arrays.asList(path("Download/cache_a.bin")), () -> paths(screen));
        assertEquals("0B", screen.checkedSizeItem.getTitle().toString());
        assertFalse(new File(cacheDir).exists());
        assertFalse(new File(root, "Android/data/com.example.game/files/web.cache").exists());
        assertTrue(new File(root, "Download/cache_a.bin").exists());
    }

    /** A long press copies a row's file (the copy joins the list below it) or moves it (a ticked row stays ticked). */
    @Test
    public void longPressCopiesOrMovesTheRowFile() {
        CleanAllSortedFileActivity screen = caches();
        String file = path("Download/cache_a.bin");
        HomeTab.list(screen.recyclerView).findViewHolderForAdapterPosition(2).itemView.performLongClick();
        // Item 0 of the long-press menu copies; the default destination of the copy dialog is
        // Documents.
        shadowOf(HomeTab.alert()).clickOnItem(0);
        HomeTab.alert("复制到").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The copy is added as a fourth row, so the wait returns null until the list has grown to
        // four rows.
        await(path("Documents/cache_a.bin"), () -> paths(screen).size() > 3 ? paths(screen).get(3) : null);
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(file).exists() && new File(root, "Documents/cache_a.bin").exists());

        RecyclerView rows = HomeTab.list(screen.recyclerView);
        holder(rows, 2).checkBox.performClick();
        rows.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        shadowOf(HomeTab.alert()).clickOnItem(1);
        android.app.AlertDialog move = HomeTab.alert("移动到");
        // Chooses the xbcleaner folder chip instead of the default destination before confirming
        // the move.
        HomeTab.find(move.getWindow().getDecorView(), ChipGroup.class).check(R.id.chip_xbcleaner);
        move.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String moved = path("xbcleaner/cache_a.bin");
        await(moved, () -> paths(screen).get(2));
        assertEquals("另存成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(file).exists());
        assertTrue(new File(moved).exists());
        // Ticks are keyed by path, so after the move the tick is held under the new path and
        // nothing else remains ticked.
        assertEquals(java.util.Collections.singleton(moved), screen.checkedIndexByPath.keySet());
    }

    /** A folder row opens the folder preview (browse, save as, open, back, exit); a file row opens the file. */
    @Test
    public void folderRowOpensThePreviewAndFileRowOpensTheFile() {
        CleanAllSortedFileActivity screen = caches();
        RecyclerView rows = HomeTab.list(screen.recyclerView);
        // Row 1 is web.cache, a file, so it goes to an ACTION_VIEW intent rather than to the
        // preview.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith("/web.cache"));

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        PreviewFolderActivity preview = AppHost.next(PreviewFolderActivity.class);
        String cache = path("Android/data/com.example.game/cache");
        assertEquals(cache, preview.folderPath);
        // The adapter's order is not part of the check, so names() sorts the names first.
        assertEquals(Arrays.asList("img_cache_1", "img_cache_2", "thumbs"), names(preview.adapter.files));
        RecyclerView files = HomeTab.list(preview.findViewById(R.id.recycler_view));
        View thumbs = row(files, preview.adapter.files.indexOf(new File(cache, "thumbs")));
        thumbs.performClick();
        assertEquals(Arrays.asList("t1.jpg"), names(preview.adapter.files));
        preview.onBackPressed();
        // Back from the thumbs subfolder returns to the cache folder and leaves the activity
        // running; only the exit menu item below finishes it.
        assertEquals(cache, preview.currentPath);
        assertFalse(preview.isFinishing());

        files = HomeTab.list(preview.findViewById(R.id.recycler_view));
        int first = preview.adapter.files.indexOf(new File(cache, "img_cache_1"));
        // img_cache_1 is 40,000 bytes: 40,000 / 1024 = 39.06KB.
        assertEquals("大小：39.06KB", text(row(files, first), R.id.text_size));
        row(files, first).findViewById(R.id.text_move).performClick();
        // Confirms the default destination, Documents, so the file leaves the folder and the row
        // disappears.
        HomeTab.alert("移动到").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(Arrays.asList("img_cache_2", "thumbs"), () -> names(preview.adapter.files));
        assertEquals("另存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "Documents/img_cache_1").exists());

        files = HomeTab.list(preview.findViewById(R.id.recycler_view));
        row(files, preview.adapter.files.indexOf(new File(cache, "img_cache_2"))).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString().endsWith("/img_cache_2"));
        shadowOf(preview).clickMenuItem(R.id.action_exit);
        assertTrue(preview.isFinishing());
    }

    private static View row(RecyclerView rows, int position) {
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File file : files) names.add(file.getName());
        // Sorted so that the checks do not depend on the order of the list.
        java.util.Collections.sort(names);
        return names;
    }

    private CleanAllSortedFileActivity caches() {
        start();
        cards.findViewById(R.id.layout_clear_cache_question).performClick();
        return open("清理疑似缓存");
    }

    private CleanAllSortedFileActivity open(String title) {
        CleanAllSortedFileActivity screen = AppHost.next(CleanAllSortedFileActivity.class);
        // Waits for the toolbar title to confirm which kind of list was opened, then waits for the
        // background load to fill the adapter.
        await(title, () -> String.valueOf(((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getTitle()));
        AppHost.waitFor(() -> !screen.adapter.files.isEmpty());
        return screen;
    }

    private static CleanAllSortedFileActivity.FileAdapter.FileViewHolder holder(RecyclerView rows, int position) {
        return (CleanAllSortedFileActivity.FileAdapter.FileViewHolder) rows.findViewHolderForAdapterPosition(position);
    }

    private static List<String> paths(CleanAllSortedFileActivity screen) {
        List<String> paths = new ArrayList<>();
        for (FileSizeEntry entry : screen.adapter.files) paths.add(entry.file.getPath());
        return paths;
    }

    private String path(String relative) {
        return new File(root, relative).getPath();
    }
}
