/*
 * Exercises the installed-app cleaner. open() writes sample files, installs three packages through
 * AppHost, launches MainActivity and clicks the software card, then waits for
 * CleanSoftwareActivity.loaded before any row is read. A row is read from the adapter's sortedList
 * as name plus description, where the description is a minimum-size line or a last-use date, so
 * comparing row strings checks order and content together. sortBy drives the sort chooser, where
 * item 0 is size and item 1 last use, and is followed by waits because a re-sort lands later.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.ui.spacefragment.cleansoftwareactivity.CleanSoftwareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.filebrowser.FileStore;
import app.space.cleansoftware.SoftwareInfo;
import app.util.AppUtils;

/** The app cleaner, opened from the home tab's 软件 card, over three installed apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CleanSoftwareTest {

    private static final String GAME = "com.example.game", TOOL = "com.example.tool", NOTES = "com.example.notes";
    private File root;
    private CleanSoftwareActivity screen;

    /** Game: APK 120 000 + data 105 000; Tool: APK 90 000 + obb 300 000; Notes: APK 10 000. */
    private void open(boolean scanned) throws Exception {
        root = AppHost.storage();
        // Tool's obb folder holds 300 000 bytes that count toward Tool's size.
        AppStart.write(new File(root, "Android/obb/" + TOOL + "/main.obb"), 300_000, 0);
        AppStart.write(new File(root, "Download/notes.apk"), 10_000, 0);
        AppHost.installApp(GAME, "示例游戏", new File(root, "Download/game.apk"));
        AppHost.installApp(TOOL, "Tool Box", new File(root, "Download/tool.apk"));
        AppHost.installApp(NOTES, "Notes", new File(root, "Download/notes.apk"));
        // scanned chooses how the dashboard starts; with false, FileStore.storageReady is still
        // false, as the size test checks.
        MainActivity main = DashboardTest.launch(scanned);
        DashboardTest.drainStarted();
        main.findViewById(R.id.layout_clear_software).performClick();
        screen = AppHost.next(CleanSoftwareActivity.class);
        // No row is read before the app list has loaded.
        AppHost.waitFor(() -> screen.loaded);
    }

    /**
     * Name and description joined by a space, in display order.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < screen.adapter.sortedList.size(); i++) {
            SoftwareInfo app = screen.adapter.sortedList.get(i);
            rows.add(app.name + " " + app.description);
        }
        return rows;
    }

    /**
     * Finds the package's adapter position in sortedList, lets the list lay out, then fetches that
     * row's holder. A package not listed fails the test.
     */
    private CleanSoftwareActivity.AppAdapter.ViewHolder row(String pkg) {
        for (int i = 0; i < screen.adapter.sortedList.size(); i++) {
            if (screen.adapter.sortedList.get(i).packageName.equals(pkg)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                RecyclerView list = screen.findViewById(R.id.recycler_view_app_list);
                return (CleanSoftwareActivity.AppAdapter.ViewHolder) list.findViewHolderForAdapterPosition(i);
            }
        }
        throw new AssertionError(pkg + " is not listed");
    }

    /**
     * The size line a row shows, e.g. least(10_000) for Notes.
     */
    private static String least(long bytes) {
        return "至少占用了" + AppUtils.formatSize(bytes) + "空间";
    }

    /**
     * Opens the sort chooser from sortView and clicks item which.
     */
    private void sortBy(int which) {
        screen.sortView.performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choice.getListView()).performItemClick(which);
        AppHost.idle();
    }

    @Test
    public void listsAppsBySizeLaunchesExtractsAndUninstalls() throws Exception {
        open(true);
        // Largest first: Tool 90 000 + 300 000 = 390 000, game 120 000 + 105 000 = 225 000, Notes
        // 10 000.
        assertEquals(List.of("Tool Box " + least(390_000), "示例游戏 " + least(225_000), "Notes " + least(10_000)), rows());
        assertEquals("示例游戏", row(GAME).nameView.getText().toString());

        // A tap asks before launching; the positive button starts the app.
        row(GAME).itemView.performClick();
        DashboardTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GAME, launched.getComponent().getPackageName());

        // A long press confirmed with the positive button extracts the APK into xbcleaner under
        // the app's label.
        row(GAME).itemView.performLongClick();
        DashboardTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        File copy = new File(root, "xbcleaner/示例游戏.apk");
        // The toast is posted before the copy is indexed: wait for both.
        AppHost.waitFor(() -> "提取成功".equals(ShadowToast.getTextOfLatestToast())
                && FileStore.fileIndex.containsKey(copy.getAbsolutePath()));
        // The copy is the whole 120 000-byte APK, and the index records that same length.
        assertEquals(120_000, copy.length());
        assertEquals(120_000, FileStore.fileIndex.get(copy.getAbsolutePath()).length);

        row(TOOL).uninstallView.performClick();
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + TOOL, uninstall.getDataString());
        // The system uninstalls it and says so; an update of the game says so too, as replacing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(TOOL);
        // Only the broadcast without EXTRA_REPLACING drops a row: the game, reported as replaced,
        // stays, while Tool is removed.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:" + GAME)).putExtra(Intent.EXTRA_REPLACING, true));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + TOOL)));
        AppHost.idle();
        assertEquals(List.of("示例游戏 " + least(225_000), "Notes " + least(10_000)), rows());

        // Sorting by last use needs usage access: without it the app sends the user to the system setting.
        AppOpsManager ops = (AppOpsManager) screen.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_IGNORED denies usage access, so picking the last-use sort asks first.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_IGNORED);
        sortBy(1);
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("需要获取应用的使用记录", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // The positive button opens the usage-access settings for a result, and the sort label
        // stays on size.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        assertEquals("应用占用空间大小", screen.sortView.getText().toString());
    }

    @Test
    public void appSizeCountsApkDataAndObbWithOrWithoutTheScan() throws Exception {
        open(false);
        // The storage scan has not run in this launch.
        assertFalse(FileStore.storageReady);
        List<String> walked = rows();
        // Sizes found without the scan match those found after it.
        assertEquals(List.of("Tool Box " + least(390_000), "示例游戏 " + least(225_000), "Notes " + least(10_000)), walked);
        open(true);
        assertEquals(walked, rows());

        // On another volume the APK (on the internal storage) is not counted.
        File card = new File(root.getParentFile().getParentFile(), "CARD-0001");
        // Notes gets 500 000 bytes of data on another volume.
        AppStart.write(new File(card, "Android/data/" + NOTES + "/db"), 500_000, 0);
        // Pointing FileStore at the card, with storageReady false, makes the next size sort
        // measure there. The APKs on internal storage are not counted, so Notes shows its 500 000
        // and the others 0.
        FileStore.storageReady = false;
        FileStore.setStoragePath(card.getAbsolutePath());
        sortBy(0);
        AppHost.waitFor(() -> rows().get(0).startsWith("Notes"));
        assertEquals("Notes " + least(500_000), rows().get(0));
        assertTrue(rows().containsAll(List.of("示例游戏 " + least(0), "Tool Box " + least(0))));
    }

    @Test
    public void searchMatchesPartOfTheNameInAnyCaseAndBackClearsIt() throws Exception {
        open(true);
        // Mixed-case "tOOL" still finds Tool Box.
        screen.searchEdit.setText("tOOL");
        AppHost.idle();
        assertEquals(List.of("Tool Box " + least(390_000)), rows());
        screen.searchEdit.setText("游戏");
        AppHost.idle();
        assertEquals(List.of("示例游戏 " + least(225_000)), rows());
        // A query with no match empties the list.
        screen.searchEdit.setText("zz");
        AppHost.idle();
        assertTrue(rows().isEmpty());
        // With a query present, back clears it and restores all three rows instead of leaving.
        screen.onBackPressed();
        AppHost.idle();
        assertEquals("", screen.searchEdit.getText().toString());
        assertEquals(3, rows().size());
        assertFalse(screen.isFinishing());
        // A closed screen lets go of its removal receiver.
        Robolectric.buildActivity(CleanSoftwareActivity.class).setup().pause().stop().destroy();
        // Only the screen still open keeps a PackageRemovedReceiver registered.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof CleanSoftwareActivity.AppAdapter.PackageRemovedReceiver).count());

        // Apps of equal size (here all empty on another volume) are still told apart.
        FileStore.setStoragePath(new File(root.getParentFile().getParentFile(), "CARD-0002").getAbsolutePath());
        // Nothing is written on CARD-0002, so every app measures 0. The wait only needs the top
        // row to show 0, and the search then keeps just Notes.
        sortBy(0);
        AppHost.waitFor(() -> rows().get(0).endsWith(least(0)));
        screen.searchEdit.setText("note");
        AppHost.idle();
        assertEquals(List.of("Notes " + least(0)), rows());
    }

    @Test
    public void lastUseSortPutsTheLongestUnusedFirst() throws Exception {
        open(true);
        UsageStatsManager usage = (UsageStatsManager) screen.getSystemService(Context.USAGE_STATS_SERVICE);
        // Two fixed timestamps, the first earlier than the second.
        long older = 1_500_000_000_000L, newer = 1_600_000_000_000L;
        // The game was last used at the newer time and Tool at the older; Notes gets no usage
        // entry.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_YEARLY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(GAME).setFirstTimeStamp(1_000).setLastTimeStamp(newer).setLastTimeUsed(newer).build());
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_YEARLY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(TOOL).setFirstTimeStamp(1_000).setLastTimeStamp(newer).setLastTimeUsed(older).build());
        sortBy(1);
        // Expected date text, built with DateUtils.formatSameDayTime at medium style relative to
        // now.
        String date = (String) DateUtils.formatSameDayTime(older, System.currentTimeMillis(), DateFormat.MEDIUM, DateFormat.MEDIUM);
        // Notes, without stats, shows the not-found text.
        AppHost.waitFor(() -> rows().contains("Notes 未查出使用时间") && rows().contains("Tool Box " + date));
        assertEquals("最久未使用", screen.sortView.getText().toString());
        List<String> rows = rows();
        assertTrue(rows.indexOf("Tool Box " + date) >= 0);
        // Tool Box, unused for longer, comes before the game.
        assertTrue(rows.indexOf("Tool Box " + date) < rows.indexOf("示例游戏 "
                + DateUtils.formatSameDayTime(newer, System.currentTimeMillis(), DateFormat.MEDIUM, DateFormat.MEDIUM)));

        // Back to the size order.
        sortBy(0);
        // Size order again: Tool Box, at 390 000, returns to the top.
        AppHost.waitFor(() -> rows().get(0).equals("Tool Box " + least(390_000)));
    }
}
