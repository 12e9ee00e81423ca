/*
 * Runs the file-browsing cleaner end to end: it starts MainActivity, clicks the home tab's file
 * card, and drives the CleanFileActivity that opens through its rows, toolbar menu and back
 * handling. Rows are found by name in fileAdapter.items, scrolled into view and laid out with a
 * short looper idle before their view holders are read. For that reason every helper fetches the
 * holder again after each change. root is set per test from AppHost.storage(). The title of the
 * checked-size menu item is the running total most assertions read.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

import com.zenrefen.xbcleaner.ui.spacefragment.cleanfileactivity.CleanFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.filebrowser.FileStore;
import app.util.AppUtils;

/** The file cleaner, opened from the home tab's 文件 card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CleanFileTest {

    private File root;
    private CleanFileActivity screen;

    /**
     * Sets screen to the CleanFileActivity the file card opens; every other helper reads from it,
     * so it must run first.
     */
    private void open() throws Exception {
        MainActivity main = AppHost.start();
        DashboardTest.drainStarted();
        main.findViewById(R.id.layout_clear_file).performClick();
        screen = AppHost.next(CleanFileActivity.class);
    }

    /**
     * Names in adapter order, which is the displayed order, so an index here is an adapter
     * position.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (app.space.cleanfile.FileEntry entry : screen.fileAdapter.items) names.add(entry.file.getName());
        return names;
    }

    /**
     * Scrolls first because RecyclerView only keeps view holders for laid-out rows, and
     * findViewHolderForAdapterPosition returns null for a row off screen.
     */
    private CleanFileActivity.FileAdapter.FileViewHolder row(String name) {
        int position = names().indexOf(name);
        screen.recyclerView.scrollToPosition(position);
        frame();
        return (CleanFileActivity.FileAdapter.FileViewHolder) screen.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /** Lets the next frame lay the list out. */
    private static void frame() {
        // Idling 50 ms of main-looper time runs the posted layout pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Clicking a folder row opens it; the idle lets the new listing land before names() is read.
     */
    private void enter(String name) {
        row(name).itemView.performClick();
        AppHost.idle();
    }

    private MenuItem menu(int id) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * The title of the checked-size menu item holds the formatted total of ticked bytes.
     */
    private String total() {
        return screen.checkedSizeItem.getTitle().toString();
    }

    @Test
    public void browseTickOpenDeleteAndMove() throws Exception {
        root = AppHost.storage();
        open();
        // Android is hidden at the root, and Download, the largest entry, comes first.
        assertFalse(names().contains("Android"));
        assertEquals("Download", names().get(0));
        // logs carries a reason label, while Music has none and its label view is hidden.
        assertEquals("日志", row("logs").whyText.getText().toString());
        assertEquals(View.GONE, row("Music").whyText.getVisibility());
        assertEquals("大小 " + AppUtils.formatSize(500_000), row("Movies").sizeText.getText().toString());

        // A folder, then every entry of another folder through the check-all box.
        row("Music").checkBox.performClick();
        // Music alone is 300 000 bytes.
        assertEquals(AppUtils.formatSize(300_000), total());
        enter("DCIM");
        enter("Camera");
        ((CheckBox) menu(R.id.action_check).getActionView()).setChecked(true);
        // The check-all box ticks all of Camera, adding 600 000 to Music's 300 000.
        assertEquals(AppUtils.formatSize(900_000), total());
        assertTrue(row("IMG_002.jpg").checkBox.isChecked());
        ((CheckBox) menu(R.id.action_check).getActionView()).setChecked(false);
        // Clearing it drops back to Music alone.
        assertEquals(AppUtils.formatSize(300_000), total());
        // Two back actions climb from Camera through DCIM to the root.
        screen.onOptionsItemSelected(menu(R.id.action_back));
        screen.onOptionsItemSelected(menu(R.id.action_back));
        assertEquals(root.getAbsolutePath(), screen.currentPath);

        // Files, and opening one.
        enter("Download");
        // Largest file first: backup.zip at 12 MiB.
        assertEquals("backup.zip", names().get(0));
        row("backup.zip").checkBox.performClick();
        row("game.apk").checkBox.performClick();
        // Music's 300 000 is still ticked, plus backup.zip at 12 MiB and game.apk at 120 000.
        assertEquals(AppUtils.formatSize(300_000 + 12 * 1024 * 1024 + 120_000), total());
        // Drained first so the next started activity is the viewer opened by the report.pdf tap.
        DashboardTest.drainStarted();
        row("report.pdf").itemView.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getData().toString().endsWith("/Download/report.pdf"));

        // Deleting the ticked ones through the confirm list.
        screen.cleanButton.performClick();
        DashboardTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Waits for both the toast and the refreshed list, because the two arrive separately.
        AppHost.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && names().size() == 2);
        assertEquals(List.of("tool.apk", "report.pdf"), names());
        // Music, ticked at the root, is deleted too, although the delete was started inside
        // Download.
        assertFalse(new File(root, "Download/backup.zip").exists() || new File(root, "Music").exists());
        assertEquals(AppUtils.formatSize(0), total());
        // The folder's indexed length drops to what remains, tool.apk 90 000 plus report.pdf 25
        // 000, which is 115 000. The update comes later, hence the wait.
        AppHost.waitFor(() -> FileStore.fileIndex.get(new File(root, "Download").getAbsolutePath()).length == 115_000);

        // Long press saves a row elsewhere (the Documents folder by default) and drops it here.
        row("tool.apk").itemView.performLongClick();
        // Confirms the save to the default target.
        DashboardTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor(() -> "另存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("report.pdf"), names());
        assertTrue(new File(root, "Documents/tool.apk").exists());
        assertFalse(new File(root, "Download/tool.apk").exists());

        // Back at the root, Download's row shows the reduced size and Music is gone.
        screen.onBackPressed();
        assertFalse(names().contains("Music"));
        assertEquals("大小 " + AppUtils.formatSize(115_000), row("Download").sizeText.getText().toString());
    }

    @Test
    public void backRestoresTheScrollUpLeavesAndTheFastScrollBarShows() throws Exception {
        root = AppHost.storage();
        // 200 files of i*10 bytes plus a subfolder holding 1 005 bytes. Sorted largest first, f101
        // (1 010) sits at 99, sub at 100 and f100 (1 000) at 101.
        for (int i = 1; i <= 200; i++) AppStart.write(new File(root, "Many/f" + i + ".bin"), i * 10, 0);
        AppStart.write(new File(root, "Many/sub/inner.bin"), 1005, 0);
        open();
        enter("Many");
        assertEquals(201, names().size());
        assertEquals(100, names().indexOf("sub"));

        RecyclerViewDragBar bar = screen.findViewById(R.id.layout_drag_bar);
        // The drag bar stays hidden until the list is scrolled; 3000 px brings it up.
        assertEquals(View.GONE, bar.getVisibility());
        screen.recyclerView.scrollBy(0, 3000);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Parks position 97 at the top so row 100 is laid out and can be clicked.
        screen.layoutManager.scrollToPositionWithOffset(97, 0);
        frame();
        screen.recyclerView.findViewHolderForAdapterPosition(100).itemView.performClick();
        AppHost.idle();
        assertEquals(List.of("inner.bin"), names());
        screen.onBackPressed();
        frame();
        // Back restores the first visible position the folder had when it was left.
        assertEquals(97, screen.layoutManager.findFirstVisibleItemPosition());

        // Up asks before leaving from inside a folder.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Up only asks while inside a folder; the screen finishes after the dialog's positive
        // button.
        assertFalse(screen.isFinishing());
        DashboardTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rowsSortBySizeAndTheCheckedTotalCountsEachByteOnce() throws Exception {
        root = AppHost.storage();
        // Adds 13 MiB inside a Download subfolder, plus a 1 000-byte sibling of Music whose name
        // starts the same.
        AppStart.write(new File(root, "Download/inner/big.bin"), 13 * 1024 * 1024, 0);
        AppStart.write(new File(root, "Music2/b.mp3"), 1_000, 0);
        open();
        List<Long> sizes = new ArrayList<>();
        for (app.space.cleanfile.FileEntry entry : screen.fileAdapter.items) sizes.add(entry.size);
        // Sizes never rise down the list.
        for (int i = 1; i < sizes.size(); i++) assertTrue(sizes.get(i - 1) >= sizes.get(i));
        // Download is first: backup.zip 12 MiB, inner 13 MiB, game.apk 120 000, tool.apk 90 000
        // and report.pdf 25 000.
        assertEquals(12 * 1024 * 1024 + 13 * 1024 * 1024 + 120_000 + 90_000 + 25_000, (long) sizes.get(0));
        enter("Download");
        // inner, at 13 MiB, outranks backup.zip inside Download.
        assertEquals("inner", names().get(0));

        // A ticked folder stays counted once after it was opened and its entries show ticked.
        screen.onBackPressed();
        // DCIM is ticked before it is opened, so its entries show ticked inside.
        row("DCIM").checkBox.performClick();
        enter("DCIM");
        enter("Camera");
        assertTrue(row("IMG_003.jpg").checkBox.isChecked());
        screen.onBackPressed();
        screen.onBackPressed();
        row("Music").checkBox.performClick();
        // DCIM's 600 000 plus Music's 300 000. Opening the ticked folder did not add its entries a
        // second time.
        assertEquals(AppUtils.formatSize(900_000), total());
        // Unticking an entry unticks the folders above it.
        enter("DCIM");
        enter("Camera");
        row("IMG_001.jpg").checkBox.performClick();
        // Unticking IMG_001 takes 200 000 off the 900 000.
        assertEquals(AppUtils.formatSize(700_000), total());
        screen.onBackPressed();
        screen.onBackPressed();
        // The parent folder lost its tick along with the entry.
        assertFalse(row("DCIM").checkBox.isChecked());
        // Unticking a folder keeps the ticks under a sibling whose name starts the same.
        enter("Music2");
        // Ticking b.mp3 makes 701 000, and unticking Music then removes only Music's 300 000: 701
        // 000 - 300 000 = 401 000.
        row("b.mp3").checkBox.performClick();
        screen.onBackPressed();
        row("Music").checkBox.performClick();
        assertEquals(AppUtils.formatSize(401_000), total());
    }
}
