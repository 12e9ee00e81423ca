/*
 * Exercises the custom clean list under Robolectric. mark writes the saved list. The first test
 * opens the list screen from the main screen and checks the rows, the ticked-size title, cleaning
 * and the daily switch. The second test sends boot broadcasts and runs the clean service. The size
 * totals traced below all assume that save.dat counts 5,000 bytes, tool.apk 90,000 and the logs
 * folder 3,000, and each step builds on the ticks and files the step before it left.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.ui.timeclear.ClearUserDefinedFileActivity;
import com.zenrefen.xbcleaner.ui.timeclear.TimeClearService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.TreeSet;

import app.filebrowser.FileStore;
import app.main.storage.Preferences;
import app.util.AppUtils;

/** Job 10: the custom clean list (size, source, tick, clean, the daily switch) and the once-a-day auto clean. */
@RunWith(RobolectricTestRunner.class)
public class UserDefinedCleanTest {

    /** Saves the custom clean list where the file tab's "加入自定义清理" keeps it. */
    static void mark(String... paths) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Serialises a TreeSet into the app's private file, so the paths arrive sorted and
        // duplicates collapse to one.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("user_defined_clear_files", Context.MODE_PRIVATE))) {
            out.writeObject(new TreeSet<>(Arrays.asList(paths)));
        }
    }

    @Test
    public void listsMarkedPathsTicksCleansAndSwitchesTheDailyClean() throws Exception {
        File root = AppHost.storage();
        File save = new File(root, "Android/data/com.example.game/files/save.dat");
        File apk = new File(root, "Download/tool.apk");
        File logs = new File(root, "logs");
        File gone = new File(root, "Download/gone.txt");
        // /elsewhere/x.txt lies outside the storage root and never reaches the list.
        mark(save.getPath(), apk.getPath(), logs.getPath(), gone.getPath(), "/elsewhere/x.txt");
        // Installing the package gives the path under Android/data/com.example.game its source
        // label.
        AppHost.installApp("com.example.game", "示例游戏", null);
        Preferences.prefs.edit().putBoolean("show_user_defined_clear", true).commit();
        MainActivity main = AppHost.start();
        main.findViewById(R.id.layout_user_defined_clear).performClick();
        ClearUserDefinedFileActivity screen = AppHost.next(ClearUserDefinedFileActivity.class);
        // Polled because the adapter has no items right after the screen starts.
        AppHost.waitFor(() -> screen.adapter.getItemCount() > 0);
        RecyclerView list = screen.findViewById(R.id.recycler_view);

        // The paths under storage, in order; the ones that exist start ticked.
        assertEquals(Arrays.asList(save.getPath(), gone.getPath(), apk.getPath(), logs.getPath()), screen.adapter.paths);
        // Sorting puts Android/… before Download/gone.txt, then Download/tool.apk, then logs,
        // which is the row order; gone.txt is the only path left out of the ticks.
        assertEquals(new TreeSet<>(Arrays.asList(save.getPath(), apk.getPath(), logs.getPath())), new TreeSet<>(screen.selectedPaths));
        View saveRow = BigFileCleanTest.row(list, 0);
        // Row 0 is save.dat, at 5,000 bytes.
        assertEquals("大小:" + AppUtils.formatSize(5_000), ((TextView) saveRow.findViewById(R.id.text_size)).getText().toString());
        assertEquals("示例游戏", ((TextView) saveRow.findViewById(R.id.text_source)).getText().toString());
        View goneRow = BigFileCleanTest.row(list, 1);
        assertTrue(((TextView) goneRow.findViewById(R.id.text_size)).getText().toString().endsWith(" 文件已不存在"));
        // A missing path's row shows the view_intercept_click overlay.
        assertEquals(View.VISIBLE, goneRow.findViewById(R.id.view_intercept_click).getVisibility());

        // Untick save.dat (a folder counts its contents), then tick all of its source again by tapping the source label.
        saveRow.findViewById(R.id.checkbox).performClick();
        // Unticking save.dat leaves tool.apk (90,000) plus logs (3,000), which is 93,000.
        assertEquals(AppUtils.formatSize(90_000 + 3_000), screen.checkedSizeItem.getTitle().toString());
        saveRow.findViewById(R.id.text_source).performClick();
        assertEquals("您已勾选所有示例游戏的文件", ShadowToast.getTextOfLatestToast());
        // The source label ticks save.dat again: 93,000 + 5,000 = 98,000.
        assertEquals(AppUtils.formatSize(98_000), screen.checkedSizeItem.getTitle().toString());

        // Tick all: the missing path joins the ticks but adds nothing to the size.
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_check).getActionView().performClick();
        assertEquals(4, screen.selectedPaths.size());
        // Still 98,000 with four ticks, because gone.txt has no size.
        assertEquals(AppUtils.formatSize(98_000), screen.checkedSizeItem.getTitle().toString());

        // Clean: the ticked file and folder go; the list stays, the ticks and the size clear.
        BigFileCleanTest.row(list, 2).findViewById(R.id.checkbox).performClick();
        // Row 2 is tool.apk; unticking it leaves 5,000 + 3,000 = 8,000.
        assertEquals(AppUtils.formatSize(8_000), screen.checkedSizeItem.getTitle().toString());
        screen.findViewById(R.id.fab).performClick();
        BigFileCleanTest.ok();
        // Polled, because the deletions and the cleared ticks only show up after the click
        // returns.
        AppHost.waitFor(() -> !save.exists() && !logs.exists() && screen.selectedPaths.isEmpty());
        // tool.apk was unticked, so it survives the clean.
        assertTrue(apk.exists());
        HomeTab.await(AppUtils.formatSize(0), () -> screen.checkedSizeItem.getTitle().toString());
        assertFalse(((CheckBox) BigFileCleanTest.row(list, 0).findViewById(R.id.checkbox)).isChecked());

        // The daily switch: not cleaned today yet; switching it on saves the setting.
        screen.findViewById(R.id.time_clear).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The manual clean above is not recorded as today's run.
        assertEquals("今日还未清理", ((TextView) dialog.findViewById(R.id.text_clear_time)).getText().toString());
        dialog.findViewById(R.id.switch_button).performClick();
        assertTrue(Preferences.isTimeClearOn());
    }

    /** BOOT_COMPLETED starts the service only with both settings on, and at most once a day; the service deletes the saved list. */
    @Test
    public void autoCleanRunsAtMostOnceADay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = AppHost.storage();
        File apk = new File(root, "Download/tool.apk");
        File logs = new File(root, "logs");
        mark(apk.getPath(), logs.getPath(), new File(root, "Download/gone.txt").getPath());
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Cast to int to match time_clear_day, which is written and read with putInt and getInt.
        int today = (int) AppUtils.toDayKey(System.currentTimeMillis());

        // The switch alone, or the card setting alone, starts nothing.
        Preferences.prefs.edit().putBoolean("time_clear_on", true).commit();
        app.sendBroadcast(boot);
        AppHost.idle();
        assertNull(shadowOf(app).getNextStartedService());
        Preferences.prefs.edit().putBoolean("show_user_defined_clear", true).putBoolean("time_clear_on", false).commit();
        app.sendBroadcast(boot);
        AppHost.idle();
        assertNull(shadowOf(app).getNextStartedService());

        // Both on, a run recorded yesterday: it starts and records today; a second boot today does nothing.
        Preferences.prefs.edit().putBoolean("time_clear_on", true)
                .putInt("time_clear_day", (int) AppUtils.toDayKey(System.currentTimeMillis() - 86_400_000L)).commit();
        // time_clear_day holds yesterday's key (now minus 86,400,000 ms, one day), so a run is
        // due.
        app.sendBroadcast(boot);
        AppHost.idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TimeClearService.class.getName(), started.getComponent().getClassName());
        // Today's key is saved when the service is started, and the next boot finds it.
        assertEquals(today, Preferences.prefs.getInt("time_clear_day", 0));
        app.sendBroadcast(boot);
        AppHost.idle();
        // The day key is unchanged, so nothing starts.
        assertNull(shadowOf(app).getNextStartedService());

        // The service deletes every saved path (folders with their contents), skipping missing ones.
        TimeClearService service = Robolectric.buildService(TimeClearService.class, started).create().get();
        // Called directly because create only runs onCreate; all of the service's deleting happens
        // in this call.
        service.onHandleIntent(started);
        assertFalse(apk.exists());
        assertFalse(logs.exists());
        // Download/game.apk was never marked, so it stays.
        assertTrue(new File(root, "Download/game.apk").exists());

        // The switch dialog now reports today's run.
        ClearUserDefinedFileActivity screen = Robolectric.buildActivity(ClearUserDefinedFileActivity.class).setup().get();
        screen.findViewById(R.id.time_clear).performClick();
        TextView text = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_clear_time);
        assertTrue(text.getText().toString().startsWith("今日已清理，清理时间"));
    }
}
