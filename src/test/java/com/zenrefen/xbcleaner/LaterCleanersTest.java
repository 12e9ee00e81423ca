/*
 * Drives the space tab's file cleaner and app cleaner through Robolectric, alongside the two
 * spacefragment activities of the same names that are built directly. Each test seeds files or
 * installed apps, opens a page, works it row by row, and checks the totals, the listings, deleted
 * files and the intents it starts. The open, row and names helpers carry the shared steps. The
 * space tab's menu opens the page, a scroll and a short idle lay out a row before its holder is
 * read, and the file names come back in adapter order.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.ui.cleanfile.CleanFileActivity;
import com.zenrefen.xbcleaner.ui.cleanfile.FileListAdapter;
import com.zenrefen.xbcleaner.ui.softwareclean.AppListAdapter;
import com.zenrefen.xbcleaner.ui.softwareclean.CleanSoftwareActivity;
import com.zenrefen.xbcleaner.ui.spacefragment.SpaceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.filebrowser.FileStore;
import app.space.cleanfile.FileEntry;
import app.util.AppUtils;

/** The later version's file and app cleaners (the space tab's pages) and their unreached twins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class LaterCleanersTest {

    /**
     * Package names passed to AppHost.installApp and used again in the removal broadcasts, so a
     * test can name an app without repeating the string.
     */
    private static final String GAME = "com.example.game", TOOL = "com.example.tool", NOTES = "com.example.notes";

    /** Opens a page from the space tab's menu. */
    private static <T extends android.app.Activity> T open(int item, Class<T> type) {
        // Earlier started activities are drained first, so the activity that AppHost.next returns
        // is the page this menu click launches.
        SpaceFragment space = SpaceTabTest.space();
        DashboardTest.drainStarted();
        space.onMenuItemClick(space.toolbar.getMenu().findItem(item));
        return AppHost.next(type);
    }

    /**
     * Scrolls first and idles the main looper for 50 ms so the RecyclerView lays the row out;
     * without the idle, findViewHolderForAdapterPosition can return null for a row that is off
     * screen.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Collects the file names in adapter order, so tests can find a row's position with indexOf
     * and check where an entry sits.
     */
    private static List<String> names(List<FileEntry> items) {
        List<String> names = new ArrayList<>();
        for (FileEntry entry : items) names.add(entry.file.getName());
        return names;
    }

    @Test
    public void fileCleanerBrowsesTicksTotalsAndDeletes() throws Exception {
        File root = AppHost.storage();
        AppStart.write(new File(root, "Trips/Day1/a.jpg"), 20_000, 0);
        AppStart.write(new File(root, "Trips/Day1/b.jpg"), 10_000, 0);
        AppHost.start();
        CleanFileActivity screen = open(R.id.clear_file, CleanFileActivity.class);
        List<String> names = names(screen.adapter.items);
        // Download is asserted to be the first row and Android is left out of the listing; a later
        // step relies on row 0 at the root being Download.
        assertEquals("Download", names.get(0));
        assertFalse(names.contains("Android"));
        FileListAdapter.ViewHolder music = (FileListAdapter.ViewHolder) row(screen.recyclerView, names.indexOf("Music"));
        // The size label on a folder row shows the folder's whole size, formatted by
        // AppUtils.formatSize, after a fixed prefix.
        assertEquals("大小 " + AppUtils.formatSize(300_000), music.sizeText.getText().toString());
        music.checkBox.performClick();
        // The checked-size menu item holds the running total of ticked paths; ticking Music alone
        // gives 300,000.
        assertEquals(AppUtils.formatSize(300_000), screen.checkedSizeItem.getTitle().toString());

        // A ticked folder opened shows its entries ticked and is still counted once.
        ((FileListAdapter.ViewHolder) row(screen.recyclerView, names.indexOf("DCIM"))).checkBox.performClick();
        // Opening DCIM after ticking it must not add its contents on top of the folder: 300,000
        // for Music plus 600,000 for DCIM gives the 900,000 checked two lines below.
        row(screen.recyclerView, names.indexOf("DCIM")).itemView.performClick();
        FileListAdapter.ViewHolder camera = (FileListAdapter.ViewHolder) row(screen.recyclerView, 0);
        assertTrue(camera.checkBox.isChecked());
        assertEquals(AppUtils.formatSize(900_000), screen.checkedSizeItem.getTitle().toString());
        // Unticking it unticks the folder above.
        camera.checkBox.performClick();
        // Unticking Camera removes DCIM's tick entirely rather than swapping in DCIM's other
        // entries, so the total drops straight back to Music's 300,000.
        assertEquals(AppUtils.formatSize(300_000), screen.checkedSizeItem.getTitle().toString());
        screen.onBackPressed();
        assertEquals(root.getAbsolutePath(), screen.currentPath);
        // checkedPaths survives the trip back to the root, and this confirms that the DCIM entry
        // left it.
        assertFalse(screen.checkedPaths.contains(new File(root, "DCIM").getAbsolutePath()));

        // The check-all box ticks the folder shown; 清理 deletes the ticked ones after the list is confirmed.
        row(screen.recyclerView, 0).itemView.performClick();
        ((android.widget.CheckBox) ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.action_check).getActionView()).setChecked(true);
        // The total is Music's 300,000, still ticked from the root, plus every entry of Download
        // that check-all ticked. Ticks span folders.
        assertEquals(AppUtils.formatSize(300_000 + 12 * 1024 * 1024 + 120_000 + 90_000 + 25_000),
                screen.checkedSizeItem.getTitle().toString());
        screen.findViewById(R.id.text_clean).performClick();
        DashboardTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Polls instead of asserting at once, because the list empties only after the deletion has
        // finished; both the open Download folder and Music at the root are removed.
        AppHost.waitFor(() -> screen.adapter.items.isEmpty() && !new File(root, "Music").exists());
        assertFalse(new File(root, "Download/backup.zip").exists());
        // After a clean, the checked total resets to a formatted zero.
        assertEquals(AppUtils.formatSize(0), screen.checkedSizeItem.getTitle().toString());

        // The twin nobody starts does the same on its own adapter.
        com.zenrefen.xbcleaner.ui.spacefragment.CleanFileActivity twin =
                Robolectric.buildActivity(com.zenrefen.xbcleaner.ui.spacefragment.CleanFileActivity.class).setup().get();
        // The twin keeps its own adapter and tick state, so the Movies row is found again in its
        // list.
        int movies = names(twin.fileAdapter.items).indexOf("Movies");
        ((com.zenrefen.xbcleaner.ui.spacefragment.CleanFileActivity.FileAdapter.FileViewHolder)
                row(twin.recyclerView, movies)).checkBox.performClick();
        twin.cleanButton.performClick();
        DashboardTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Waits until Movies drops out of the listing, and only then checks the disk.
        AppHost.waitFor(() -> !names(twin.fileAdapter.items).contains("Movies"));
        assertFalse(new File(root, "Movies").exists());

        // A file deleted inside Trips/Day1, back to the root, then Trips deleted from inside Day1:
        // the root is shown, and back over the gone Trips stays there.
        row(twin.recyclerView, names(twin.fileAdapter.items).indexOf("Trips")).itemView.performClick();
        // Inside Day1, row 0 is a.jpg, the only file ticked here; once it is cleaned, b.jpg is
        // left alone in the folder, as the next wait expects.
        row(twin.recyclerView, 0).itemView.performClick();
        ((com.zenrefen.xbcleaner.ui.spacefragment.CleanFileActivity.FileAdapter.FileViewHolder)
                row(twin.recyclerView, 0)).checkBox.performClick();
        twin.cleanButton.performClick();
        DashboardTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Day1 shrinking to one entry marks the end of the first clean in it.
        AppHost.waitFor(() -> twin.fileAdapter.items.size() == 1);
        // Backs out of Day1 and Trips to the root listing, where Trips can be ticked as a whole.
        for (int i = 0; i < 3; i++) twin.onBackPressed();
        ((com.zenrefen.xbcleaner.ui.spacefragment.CleanFileActivity.FileAdapter.FileViewHolder)
                row(twin.recyclerView, names(twin.fileAdapter.items).indexOf("Trips"))).checkBox.performClick();
        row(twin.recyclerView, names(twin.fileAdapter.items).indexOf("Trips")).itemView.performClick();
        row(twin.recyclerView, 0).itemView.performClick();
        twin.cleanButton.performClick();
        DashboardTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The wait is on b.jpg because it was the last file left under Trips; its absence means
        // the whole tree went.
        AppHost.waitFor(() -> !names(twin.fileAdapter.items).contains("b.jpg"));
        // With the current folder deleted, the view falls back to the root rather than staying on
        // a path that no longer exists.
        assertEquals(root.getAbsolutePath(), twin.currentPath);
        assertFalse(names(twin.fileAdapter.items).contains("Trips"));
        twin.onBackPressed();
        // History still points into the deleted Trips, yet back keeps the root instead of moving
        // into a missing folder.
        assertEquals(root.getAbsolutePath(), twin.currentPath);
    }

    @Test
    public void appCleanerListsSearchesSortsLaunchesExtractsAndDropsRemovedApps() throws Exception {
        File root = AppHost.storage();
        SpaceTabTest.grant();
        // A 300,000-byte obb file under Tool's package folder makes Tool the largest app, so it
        // sorts first by size.
        AppStart.write(new File(root, "Android/obb/" + TOOL + "/main.obb"), 300_000, 0);
        // notes.apk is written here with 10,000 bytes; game.apk and tool.apk are taken as they
        // already are in storage.
        AppStart.write(new File(root, "Download/notes.apk"), 10_000, 0);
        AppHost.installApp(GAME, "示例游戏", new File(root, "Download/game.apk"));
        AppHost.installApp(TOOL, "Tool Box", new File(root, "Download/tool.apk"));
        AppHost.installApp(NOTES, "Notes", new File(root, "Download/notes.apk"));
        CleanSoftwareActivity screen = open(R.id.clear_software, CleanSoftwareActivity.class);
        // The scan runs in the background, so the test waits for both the finished flag and all
        // three rows before reading any of them.
        AppHost.waitFor(() -> screen.scanFinished && screen.appListAdapter.getItemCount() == 3);
        RecyclerView list = screen.findViewById(R.id.recycler_view_app_list);
        AppListAdapter.ViewHolder first = (AppListAdapter.ViewHolder) row(list, 0);
        assertEquals("Tool Box", first.nameView.getText().toString());
        // The description for Tool states at least 390,000 bytes, which is more than the
        // 300,000-byte obb alone. The app's other files are counted in too.
        assertEquals("至少占用了" + AppUtils.formatSize(390_000) + "空间", first.descView.getText().toString());
        // sortedList orders by size from the largest, with the 120,000-byte game second ahead of
        // Notes.
        assertEquals("示例游戏", screen.appListAdapter.sortedList.get(1).name);

        screen.searchEdit.setText("tOOL");
        // Matching ignores case: "tOOL" finds "Tool Box" and filters out the other two.
        assertEquals(1, screen.appListAdapter.getItemCount());
        // Back clears an active search and brings all three rows back; it does not finish the
        // activity, as the next two assertions show.
        screen.onBackPressed();
        assertEquals(3, screen.appListAdapter.getItemCount());
        assertFalse(screen.isFinishing());

        AppListAdapter.ViewHolder game = (AppListAdapter.ViewHolder) row(list, 1);
        game.itemView.performClick();
        // A tap opens a confirm dialog; its positive button starts the game's own launch activity.
        DashboardTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(GAME, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        game.itemView.performLongClick();
        DashboardTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor(() -> "提取成功".equals(ShadowToast.getTextOfLatestToast()));
        // A long tap followed by confirming copies the app's package file into xbcleaner under the
        // app's label. The 120,000-byte length matches game.apk.
        assertEquals(120_000, new File(root, "xbcleaner/示例游戏.apk").length());
        game.uninstallView.performClick();
        // The uninstall button only starts the system uninstall screen with ACTION_DELETE and a
        // package: URI; the app is not removed here.
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + GAME, uninstall.getDataString());
        // The test sends the removal broadcast itself, so the package stays installed and only the
        // screen's receiver reacts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + GAME)));
        AppHost.idle();
        // Only the removed game leaves the list, so two rows remain.
        assertEquals(2, screen.appListAdapter.getItemCount());

        // By last use: apps without a record say so.
        screen.sortActionView.performClick();
        // Item 1 of the sort dialog is the last-use order; choosing it changes the sort button's
        // label as well.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        // No usage records exist, so the first row carries the no-record description.
        AppHost.waitFor(() -> "未查出使用时间".equals(screen.appListAdapter.sortedList.get(0).description));
        assertEquals("最久未使用", screen.sortActionView.getText().toString());

        // The twin nobody starts lists the same apps by size and drops a removed one.
        com.zenrefen.xbcleaner.ui.spacefragment.CleanSoftwareActivity twin =
                Robolectric.buildActivity(com.zenrefen.xbcleaner.ui.spacefragment.CleanSoftwareActivity.class).setup().get();
        AppHost.waitFor(() -> twin.appsLoaded);
        // The game is still installed, since only a broadcast was sent, so the twin lists it along
        // with the other two.
        assertEquals("示例游戏", twin.adapter.sortedList.get(0).name);
        assertEquals(3, twin.adapter.sortedList.size());
        // An update is a removal flagged as replacing: the app stays on both screens.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:" + TOOL)).putExtra(Intent.EXTRA_REPLACING, true));
        AppHost.idle();
        assertEquals(3, twin.adapter.sortedList.size());
        // A replacing removal is ignored by both screens, so the main screen stays at its two
        // rows.
        assertEquals(2, screen.appListAdapter.getItemCount());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + TOOL)));
        AppHost.idle();
        // A plain removal of Tool does reach the twin, which drops to two apps.
        assertEquals(2, twin.adapter.sortedList.size());
        // After the last-use sort (no records: both at 0) a search keeps only the match.
        twin.sortActionView.performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        // Both apps have no record, and the twin's second row already carries that description
        // once the re-sort ends.
        AppHost.waitFor(() -> "未查出使用时间".equals(twin.adapter.sortedList.get(1).description));
        twin.searchEditText.setText("Notes");
        // The search filters the re-sorted list down to the one name that matches.
        assertEquals(1, twin.adapter.sortedList.size());
    }
}
