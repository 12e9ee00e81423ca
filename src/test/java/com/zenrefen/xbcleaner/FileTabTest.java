/*
 * Walks the file tab's main jobs end to end: browsing and history, creating, renaming, pinning,
 * deleting and the custom clean list, copy and move through the paste bar and the temp container,
 * search, and the fast scroll bar. Each test seeds files under the root, starts MainActivity,
 * opens the tab and drives it as a user would, then checks both the tab's state and the files on
 * disk. prefs and saved read what the tab persists: its switches in default shared preferences and
 * its path sets as serialized objects in private files.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;

import com.zenrefen.xbcleaner.ui.filesortfragment.FileSortFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

/** Jobs 1-4 and 7 of the file tab: browse, file operations, copy / move / temp container, search, fast scroll. */
@RunWith(RobolectricTestRunner.class)
public class FileTabTest {

    /**
     * Storage root of the current test; paths in these tests resolve against it.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        root = AppHost.storage();
    }

    @Test
    public void browsesFromTheRootBackForwardAndUp() throws Exception {
        AppStart.write(new File(root, "a.txt"), 10, 0);
        // A dot-file, which is left out of the listing while show_hidden_file is off.
        AppStart.write(new File(root, ".secret"), 10, 0);
        MainActivity main = AppHost.start();
        FileSortFragment tab = FileTab.open(main);

        assertEquals(root.getPath(), tab.pathText.getText().toString());
        // The start's folders first, ignoring case, then the files; .secret is absent.
        assertEquals(Arrays.asList("Android", "DCIM", "Documents", "Download", "EmptyFolder", "logs", "Movies",
                "Music", "temp", "a.txt"), FileTab.names(tab));

        FileTab.tap(tab, "DCIM");
        FileTab.tap(tab, "Camera");
        assertEquals(Arrays.asList("IMG_001.jpg", "IMG_002.jpg", "IMG_003.jpg"), FileTab.names(tab));
        // Two backs return to the root; the third has nothing left and only shows a toast.
        tab.backButton.performClick();
        tab.backButton.performClick();
        assertEquals(root.getPath(), tab.currentPath);
        tab.backButton.performClick();
        assertEquals("不能后退了", ShadowToast.getTextOfLatestToast());
        // Forward replays both folders; a third forward is refused with a toast.
        tab.forwardButton.performClick();
        tab.forwardButton.performClick();
        assertEquals(new File(root, "DCIM/Camera").getPath(), tab.currentPath);
        tab.forwardButton.performClick();
        assertEquals("不能前进了", ShadowToast.getTextOfLatestToast());

        // System back climbs by parent folder: Camera to DCIM, then the root.
        main.onBackPressed();
        assertEquals(new File(root, "DCIM").getPath(), tab.pathText.getText().toString());
        main.onBackPressed();
        assertEquals(root.getPath(), tab.currentPath);

        // With show_hidden_file on, the reopened tab lists .secret among the files; '.' sorts
        // before letters, so it comes just before a.txt at the end.
        prefs().edit().putBoolean("show_hidden_file", true).commit();
        List<String> names = FileTab.names(FileTab.open(main));
        assertEquals(Arrays.asList(".secret", "a.txt"), names.subList(names.size() - 2, names.size()));
    }

    @Test
    public void createsRenamesDeletesPinsAndMarksForTheCustomClean() throws Exception {
        MainActivity main = AppHost.start();
        FileSortFragment tab = FileTab.open(main);
        FileTab.tap(tab, "Download");
        File download = new File(root, "Download");

        // Kind 0 makes a file and kind 1 a folder; the new folder Keep sorts before every file.
        FileTab.create(tab, 0, "notes.txt");
        FileTab.create(tab, 1, "Keep");
        assertTrue(new File(download, "notes.txt").isFile());
        assertTrue(new File(download, "Keep").isDirectory());
        assertEquals(Arrays.asList("Keep", "backup.zip", "game.apk", "notes.txt", "report.pdf", "tool.apk"), FileTab.names(tab));

        FileTab.pick(tab, "notes.txt", "重命名");
        FileTab.enterName("todo.txt");
        assertTrue(new File(download, "todo.txt").isFile());
        assertFalse(new File(download, "notes.txt").exists());
        assertTrue(FileTab.names(tab).contains("todo.txt"));

        // Pinning puts tool.apk first and saves its path in "top_files"; unpinning restores the
        // folder-first order and saves an empty set, not a missing file.
        FileTab.pick(tab, "tool.apk", "置顶");
        assertEquals("tool.apk", FileTab.names(tab).get(0));
        assertEquals(new TreeSet<>(Arrays.asList(new File(download, "tool.apk").getPath())), saved("top_files"));
        FileTab.pick(tab, "tool.apk", "取消置顶");
        assertEquals("Keep", FileTab.names(tab).get(0));
        assertEquals(new TreeSet<>(), saved("top_files"));

        // The custom clean item only appears once show_user_defined_clear is on; it takes files
        // and folders alike, and removing one entry leaves the other.
        assertFalse(FileTab.menu(tab, "game.apk").contains("加入自定义清理"));
        prefs().edit().putBoolean("show_user_defined_clear", true).commit();
        FileTab.pick(tab, "game.apk", "加入自定义清理");
        FileTab.pick(tab, "Keep", "加入自定义清理");
        assertEquals(new TreeSet<>(Arrays.asList(new File(download, "Keep").getPath(), new File(download, "game.apk").getPath())),
                saved("user_defined_clear_files"));
        FileTab.pick(tab, "game.apk", "移除出自定义清理");
        assertEquals(new TreeSet<>(Arrays.asList(new File(download, "Keep").getPath())), saved("user_defined_clear_files"));

        // A file's delete is done when the pick returns, while a folder's finishes later, hence
        // the wait.
        FileTab.pick(tab, "todo.txt", "删除");
        assertFalse(new File(download, "todo.txt").exists());
        FileTab.pick(tab, "Keep", "删除");
        AppHost.waitFor(() -> !FileTab.names(tab).contains("Keep"));
        assertFalse(new File(download, "Keep").exists());

        // A long press starts selection mode with game.apk; a tap then adds report.pdf, and the
        // delete button asks for confirmation before both go.
        FileTab.row(tab, "game.apk").itemView.performLongClick();
        FileTab.tap(tab, "report.pdf");
        tab.deleteButton.performClick();
        FileTab.ok();
        AppHost.waitFor(() -> FileTab.names(tab).equals(Arrays.asList("backup.zip", "tool.apk")));
        assertFalse(new File(download, "game.apk").exists());
        assertFalse(new File(download, "report.pdf").exists());
        // Back first leaves selection mode, bringing back the container toggle, and stays in the
        // same folder.
        main.onBackPressed();
        assertFalse(tab.fileAdapter.selectionMode);
        assertEquals(View.VISIBLE, tab.containerToggle.getVisibility());
        assertEquals(download.getPath(), tab.currentPath);
    }

    @Test
    public void copiesThroughThePasteBarMovesAndUsesTheTempContainer() throws Exception {
        MainActivity main = AppHost.start();
        FileSortFragment tab = FileTab.open(main);
        FileTab.tap(tab, "Documents");
        FileTab.pick(tab, "report.pdf", "复制");
        // The paste bar stays up across folder changes, so the copy made in Documents pastes into
        // Music.
        assertEquals(View.VISIBLE, tab.pasteLayout.getVisibility());
        tab.backButton.performClick();
        FileTab.tap(tab, "Music");
        tab.pasteLayout.performClick();
        AppHost.waitFor(() -> FileTab.names(tab).contains("report.pdf"));
        assertEquals("粘贴成功", ShadowToast.getTextOfLatestToast());
        // The 25,000-byte copy lands in Music and the original stays, so this paste copies rather
        // than moves.
        assertEquals(25_000, new File(root, "Music/report.pdf").length());
        assertTrue(new File(root, "Documents/report.pdf").exists());
        // Closing the paste bar asks for confirmation; after OK the bar is gone.
        tab.getView().findViewById(R.id.image_close).performClick();
        FileTab.ok();
        assertEquals(View.GONE, tab.pasteLayout.getVisibility());

        // This save-to pick with the Movies chip moves the file: it appears in Movies and is gone
        // from Music.
        FileTab.pick(tab, "song.mp3", "另存到");
        ShadowDialog.getLatestDialog().findViewById(R.id.chip_movies).performClick();
        FileTab.ok();
        AppHost.waitFor(() -> !FileTab.names(tab).contains("song.mp3"));
        assertEquals("另存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "Movies/song.mp3").isFile());
        assertFalse(new File(root, "Music/song.mp3").exists());

        tab.containerToggle.performClick();
        assertEquals(View.VISIBLE, tab.tempFilesLayout.getVisibility());
        // Adding to the container moves report.pdf into xbcleaner, which leaves Music empty.
        FileTab.row(tab, "report.pdf").itemView.findViewById(R.id.image_add_to_temp_container).performClick();
        File kept = new File(root, "xbcleaner/report.pdf");
        AppHost.waitFor(() -> tab.tempAdapter.files.contains(kept.getPath()));
        assertEquals(Arrays.asList(), FileTab.names(tab));
        assertTrue(kept.isFile());

        tab.backButton.performClick();
        FileTab.tap(tab, "EmptyFolder");
        // Dropping the container row onto EmptyFolder moves the file back out and empties the
        // container.
        FileTab.drop(tab, kept);
        AppHost.waitFor(() -> FileTab.names(tab).contains("report.pdf"));
        assertTrue(tab.tempAdapter.files.isEmpty());
        assertTrue(new File(root, "EmptyFolder/report.pdf").isFile());
    }

    @Test
    public void twoMovesAtOnceEachTakeTheirOwnRow() throws Exception {
        // Three files already in the container folder when the tab starts.
        for (String name : new String[]{"one.txt", "two.txt", "three.txt"}) AppStart.write(new File(root, "xbcleaner/" + name), 10, 0);
        MainActivity main = AppHost.start();
        FileSortFragment tab = FileTab.open(main);
        FileTab.tap(tab, "EmptyFolder");
        tab.containerToggle.performClick();
        // Copied before the drops, which change the adapter's list.
        List<String> kept = new ArrayList<>(tab.tempAdapter.files);
        // Two drops without waiting in between: each move must take out its own row, leaving only
        // the third path.
        FileTab.drop(tab, new File(kept.get(0)));
        FileTab.drop(tab, new File(kept.get(1)));
        AppHost.waitFor(() -> FileTab.names(tab).size() == 2);
        assertEquals(kept.subList(2, 3), tab.tempAdapter.files);

        // Both rows are then added back at once, so all three paths return to the container.
        for (String name : FileTab.names(tab)) FileTab.row(tab, name).itemView.findViewById(R.id.image_add_to_temp_container).performClick();
        AppHost.waitFor(() -> tab.tempAdapter.files.size() == 3);
        assertEquals(Arrays.asList(), FileTab.names(tab));
    }

    @Test
    public void searchesByNameAndShowsTheMatches() throws Exception {
        MainActivity main = AppHost.start();
        // The media store lists every file under the root, which the search queries.
        FileTab.MediaStoreHost.install(root);
        FileSortFragment tab = FileTab.open(main);
        tab.searchItem.expandActionView();
        ((SearchView) tab.searchItem.getActionView()).setQuery("report", true);
        AppHost.waitFor(() -> FileTab.names(tab).size() == 2);
        assertEquals(new HashSet<>(Arrays.asList(new File(root, "Documents/report.pdf"), new File(root, "Download/report.pdf"))),
                new HashSet<>(Arrays.asList(tab.fileAdapter.items.get(0).file, tab.fileAdapter.items.get(1).file)));
        // Search rows show the text_path line with the full path, since the two names are the
        // same.
        TextView path = FileTab.row(tab, "report.pdf").itemView.findViewById(R.id.text_path);
        assertEquals(View.VISIBLE, path.getVisibility());
        assertEquals(tab.fileAdapter.items.get(0).file.getPath(), path.getText().toString());

        // Back ends the search and relists the current folder from its first entry.
        main.onBackPressed();
        assertFalse(tab.searching);
        assertEquals("Android", FileTab.names(tab).get(0));
    }

    @Test
    public void longListsGetTheFastScrollBar() throws Exception {
        // 200 files in Many and 180 in Some: the bar stays hidden for Some and appears for Many,
        // so its cut-off lies between those counts.
        for (int i = 0; i < 200; i++) AppStart.write(new File(root, String.format("Many/f%03d.txt", i)), 10, 0);
        for (int i = 0; i < 180; i++) AppStart.write(new File(root, String.format("Some/f%03d.txt", i)), 10, 0);
        MainActivity main = AppHost.start();
        FileSortFragment tab = FileTab.open(main);
        RecyclerViewDragBar bar = tab.getView().findViewById(R.id.layout_drag_bar);
        FileTab.tap(tab, "Some");
        // row scrolls to the top and lays out, so the smooth scroll starts from a laid-out list.
        FileTab.row(tab, "f000.txt");
        tab.fileRecyclerView.smoothScrollBy(0, 4000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, bar.getVisibility());

        tab.backButton.performClick();
        FileTab.tap(tab, "Many");
        FileTab.row(tab, "f000.txt");
        tab.fileRecyclerView.smoothScrollBy(0, 4000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Left alone for 5 seconds, the bar hides itself again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, bar.getVisibility());

        // The bar is laid out 48 px wide along the list's right edge and full height; travel is
        // the distance the thumb can move.
        bar.setVisibility(View.VISIBLE);
        bar.measure(View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        bar.layout(672, 0, 720, 1000);
        int travel = 1000 - bar.dragImageView.getHeight();
        // Moving the thumb to half its travel, then releasing, scrolls the list to match.
        bar.dragImageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, travel / 2f, 0));
        bar.dragImageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The thumb's top over travel is the fraction of the list, times the last index 199: a
        // thumb at half-way gives about 99.
        int target = (int) (199 * (bar.dragImageView.getTop() * 1f / travel));  // the thumb's place along the list
        FileTab.layout(tab);
        // target above 90 proves the thumb really moved, and the list must show that row.
        assertTrue(target > 90 && tab.fileLayoutManager.findFirstVisibleItemPosition() <= target
                && target <= tab.fileLayoutManager.findLastVisibleItemPosition());
    }

    /**
     * The default shared preferences where the tab reads its switches.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads back a set the tab serialized into one of the app's private files.
     */
    static Object saved(String name) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(RuntimeEnvironment.getApplication().openFileInput(name))) {
            return in.readObject();
        }
    }
}
