/*
 * Drives the later home tab's cleaning screens end to end under Robolectric against a seeded
 * storage root, checking both what each screen shows and what it leaves on disk. setUp seeds three
 * equal-size dup.bin copies with different timestamps and re-dates the two report.pdf copies, then
 * starts the app host so its scan sees them. Each test opens one screen through an intent naming
 * its class, polls AppHost until background work lands, then acts through views, toolbar menu
 * items and recycler rows found by the shared helpers. Deletes that go through the clean list are
 * followed by confirm before files are checked.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.ui.activities.bigfilelist.ClearBigFileActivity;
import com.zenrefen.xbcleaner.ui.activities.bugfeedbackactivity.AwakenBugFeedbackActivityService;
import com.zenrefen.xbcleaner.ui.activities.bugfeedbackactivity.BugFeedbackActivity;
import com.zenrefen.xbcleaner.ui.activities.cleanfile.CleanFileActivity;
import com.zenrefen.xbcleaner.ui.activities.clearrepeat.ClearRepeatFileActivity;
import com.zenrefen.xbcleaner.ui.activities.clearrepeat.RepeatFileRecyclerAdapter;
import com.zenrefen.xbcleaner.ui.activities.filecleanfragment.ClearPhotographActivity;
import com.zenrefen.xbcleaner.ui.activities.timeclear.ClearUserDefinedFileActivity;
import com.zenrefen.xbcleaner.ui.activities.timeclear.TimeClearService;
import com.zenrefen.xbcleaner.ui.activities.toolbox.ReadPretendPictureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import j.f.a.clean.ProtectedFilesDialog;
import app.util.AppUtils;

/** Issue 10, jobs 2 and 3: the later home tab's cleaning screens, its timed clean and its bug report. */
@RunWith(RobolectricTestRunner.class)
public class LaterHomeScreensTest {

    /**
     * Storage root from AppHost, set again in every setUp; every path the tests build or check is
     * resolved against it.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        root = AppHost.storage();
        // The three dup.bin copies are all 10,000 bytes but differ in time: b is the oldest, then
        // c, then a, so a keep-the-oldest rule must spare only b.
        AppStart.write(new File(root, "a/dup.bin"), 10_000, 1_600_000_200_000L);
        AppStart.write(new File(root, "b/dup.bin"), 10_000, 1_600_000_000_000L);
        AppStart.write(new File(root, "c/dup.bin"), 10_000, 1_600_000_100_000L);
        // Documents/report.pdf is made 500,000 ms older than the Download copy, so the duplicate
        // test expects only the Download copy to be ticked.
        new File(root, "Documents/report.pdf").setLastModified(1_500_000_000_000L);
        new File(root, "Download/report.pdf").setLastModified(1_500_000_500_000L);
        // Started only after seeding, so the app's scan sees these files and their dates.
        AppHost.start();
        HomeTab.drainStarted();
    }

    private String path(String relative) {
        return new File(root, relative).getAbsolutePath();
    }

    /** Starts the screen as the later home tab's cards do: an intent naming the class. */
    private static <T extends Activity> T open(Class<T> type) {
        // setup() takes the activity through create, start and resume, so its views and toolbar
        // menu exist before the test reads them.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static MenuItem item(Activity screen, int id) {
        // Menu items sit on the screen's own Toolbar, so they are looked up through it rather than
        // through the activity's options menu.
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static void tap(CheckBox box, boolean checked) {
        // Pressed first because the check-all box acts only on a user-style change; a bare
        // setChecked leaves the rows as they were, as the big-file test shows.
        box.setPressed(true);
        box.setChecked(checked);
    }

    private static View row(Activity screen, int listId, int position) {
        // Only rows already laid out have a view holder, so callers wait for the adapter count
        // before asking for a position.
        return HomeTab.list(screen.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the clean list's progress to end. */
    private static void confirm() {
        // Used after a delete button whose work passes through the clean list; AppHost.idle
        // follows so the queued deletion has run before the test looks at disk.
        BigFileCleanTest.ok();
        AppHost.idle();
    }

    @Test
    public void bigFilesSayNothingChosenTickAllAndDeleteTheTickedAtOnce() {
        ClearBigFileActivity screen = open(ClearBigFileActivity.class);
        // The scan fills the list in the background, so the test polls until more than three rows
        // exist; the largest file, Download/backup.zip, is expected first.
        AppHost.waitFor(() -> screen.adapter.getItemCount() > 3);
        assertEquals(path("Download/backup.zip"), screen.adapter.items.get(0).path);
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
        screen.findViewById(R.id.fab).performClick();
        // With nothing ticked the fab only shows a toast and deletes nothing.
        assertEquals("请先选择要删除的内容", ShadowToast.getTextOfLatestToast());

        // The box ticks every row when tapped, not when set by the code.
        CheckBox all = (CheckBox) item(screen, R.id.action_check_all).getActionView();
        tap(all, true);
        assertEquals(screen.adapter.items.size(), screen.adapter.getCheckedPaths().size());
        // A change made with the box unpressed leaves every row ticked, so the checked count still
        // equals the row count.
        all.setPressed(false);
        all.setChecked(false);
        assertEquals(screen.adapter.items.size(), screen.adapter.getCheckedPaths().size());
        tap(all, true);
        // Unticking by tap clears every row, so the checked-size item drops to 0B.
        tap(all, false);
        assertEquals("0B", item(screen, R.id.menu_checked_size).getTitle().toString());

        // Row 1 is Movies/clip.mp4 at 500,000 bytes; ticking its own checkbox sets the size title
        // to that formatted size.
        row(screen, R.id.recycler_view, 1).findViewById(R.id.checkbox).performClick();
        assertEquals(AppUtils.formatSize(500_000), item(screen, R.id.menu_checked_size).getTitle().toString());
        row(screen, R.id.recycler_view, 0).findViewById(R.id.checkbox).performClick();
        // Recorded before the delete so the list can be shown to shrink by exactly the two ticked
        // rows.
        int before = screen.adapter.items.size();
        screen.findViewById(R.id.fab).performClick();
        // No confirm step is taken here: the toast reports two items cleaned and both files are
        // already gone.
        assertEquals("清理2个文件(夹)成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(root, "Download/backup.zip").exists() || new File(root, "Movies/clip.mp4").exists());
        assertEquals(before - 2, screen.adapter.items.size());
        assertEquals("0B", item(screen, R.id.menu_checked_size).getTitle().toString());
    }

    /** "Newer" ticks all but the oldest of each group; back leaves the selection; the fab deletes; the oldest stay. */
    @Test
    public void duplicatesKeepTheOldestOfEachGroup() {
        ClearRepeatFileActivity screen = open(ClearRepeatFileActivity.class);
        // The adapter is null until the scan has produced groups, so null means still scanning.
        AppHost.waitFor(() -> ClearRepeatFileActivity.getRepeatFileRecyclerAdapter(screen) != null);
        RepeatFileRecyclerAdapter adapter = ClearRepeatFileActivity.getRepeatFileRecyclerAdapter(screen);
        // Groups are keyed by file name; only dup.bin and report.pdf have more than one copy in
        // the seeded storage.
        assertEquals(new HashSet<>(Arrays.asList("dup.bin", "report.pdf")), new HashSet<>(adapter.keys));
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());

        // Worked: dup.bin keeps b, the oldest, and ticks a and c at 10,000 each; report.pdf keeps
        // Documents and ticks Download, so the 45,000 total leaves 25,000 for that copy.
        shadowOf(screen).clickMenuItem(R.id.menu_select_new);
        assertEquals(new HashSet<>(Arrays.asList(path("a/dup.bin"), path("c/dup.bin"), path("Download/report.pdf"))),
                adapter.checkedPaths);
        assertEquals(AppUtils.formatSize(45_000), item(screen, R.id.menu_checked_size).getTitle().toString());
        // Back while in select mode clears the ticks and leaves select mode instead of closing the
        // screen, and the fab hides again.
        screen.onBackPressed();
        assertTrue(adapter.checkedPaths.isEmpty() && !adapter.selectMode && !screen.isFinishing());
        assertEquals(View.GONE, screen.findViewById(R.id.fab).getVisibility());

        shadowOf(screen).clickMenuItem(R.id.menu_select_new);
        screen.findViewById(R.id.fab).performClick();
        confirm();
        // Deletion runs off the main thread, so the test waits for the files rather than checking
        // at once.
        AppHost.waitFor(() -> !new File(root, "a/dup.bin").exists() && !new File(root, "Download/report.pdf").exists());
        assertFalse(new File(root, "c/dup.bin").exists());
        assertTrue(new File(root, "b/dup.bin").exists() && new File(root, "Documents/report.pdf").exists());
        // Once the newer copies are gone no name has two copies left, so the group list empties.
        AppHost.waitFor(adapter.keys::isEmpty);
    }

    /**
     * Returns -1 when no row has the name, which the tests use to show a file or folder is absent
     * from the list.
     */
    private static int indexOf(CleanFileActivity screen, String name) {
        for (int i = 0; i < screen.adapter.items.size(); i++) {
            if (screen.adapter.items.get(i).file.getName().equals(name)) return i;
        }
        return -1;
    }

    @Test
    public void cleanFileBrowsesTicksCleansAndWalksBack() {
        CleanFileActivity screen = open(CleanFileActivity.class);
        // At the root the Android folder is not listed at all.
        assertEquals(-1, indexOf(screen, "Android"));
        // Tapping a folder row opens it in place and updates currentPath.
        row(screen, R.id.recycler_view_clean_file, indexOf(screen, "Download")).performClick();
        assertEquals(path("Download"), screen.currentPath);
        assertEquals("backup.zip", screen.adapter.items.get(0).file.getName());
        // Ticking Download/tool.apk alone gives a checked size of 90,000 bytes.
        row(screen, R.id.recycler_view_clean_file, indexOf(screen, "tool.apk")).findViewById(R.id.checkbox).performClick();
        assertEquals(AppUtils.formatSize(90_000), item(screen, R.id.menu_checked_size).getTitle().toString());

        screen.findViewById(R.id.text_clean).performClick();
        confirm();
        // Waits for both the file to go and its row to leave the list, since they are separate
        // steps.
        AppHost.waitFor(() -> !new File(root, "Download/tool.apk").exists() && indexOf(screen, "tool.apk") == -1);
        assertEquals("0B", item(screen, R.id.menu_checked_size).getTitle().toString());

        // Back returns to the root; at the root it closes the screen.
        screen.onBackPressed();
        // Back from Download returns to the root instead of closing; both sides are compared as
        // absolute File paths.
        assertEquals(path(""), new File(screen.currentPath).getAbsolutePath());
        assertFalse(screen.isFinishing());
        // Back at the root finishes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void photoBurstsTickAndDelete() {
        ClearPhotographActivity screen = open(ClearPhotographActivity.class);
        // The camera photos form one burst group, so the list holds a single row.
        AppHost.waitFor(() -> screen.adapter.getItemCount() == 1);
        ViewGroup photos = row(screen, R.id.recycler_view, 0).findViewById(R.id.layout_flexbox_all_photograph);
        // That group's flexbox holds both photos.
        assertEquals(2, photos.getChildCount());
        // The second photo, IMG_002 at 210,000 bytes, is ticked on its own.
        photos.getChildAt(1).findViewById(R.id.checkbox).performClick();
        assertEquals(AppUtils.formatSize(210_000), item(screen, R.id.menu_checked_size).getTitle().toString());
        screen.findViewById(R.id.fab).performClick();
        confirm();
        // DCIM is a protected root: the clean list asks again; the photo is ticked and confirmed.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProtectedFilesDialog);
        ProtectedFilesDialog again = (ProtectedFilesDialog) ShadowDialog.getLatestDialog();
        BigFileCleanTest.row(BigFileCleanTest.list(again.getWindow().getDecorView()), 0).performClick();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the ticked IMG_002 is removed and the size title returns to 0B; IMG_001 must
        // remain.
        AppHost.waitFor(() -> !new File(root, "DCIM/Camera/IMG_002.jpg").exists()
                && "0B".equals(item(screen, R.id.menu_checked_size).getTitle().toString()));
        assertTrue(new File(root, "DCIM/Camera/IMG_001.jpg").exists());
    }

    /**
     * Adds one entry through the fab's input dialog: the path goes into the first EditText
     * HomeTab.find returns, then the positive button confirms it.
     */
    private static void add(ClearUserDefinedFileActivity screen, String path) {
        screen.findViewById(R.id.fab).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        HomeTab.find(dialog.getWindow().getDecorView(), EditText.class).setText(path);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Paths added to the custom list are listed and ticked; the timed clean deletes them. */
    @Test
    public void customListAddsTicksAndTheTimedCleanDeletesIt() {
        ClearUserDefinedFileActivity screen = open(ClearUserDefinedFileActivity.class);
        add(screen, path("logs"));
        // Waits after the first add because the entry is listed asynchronously.
        AppHost.waitFor(() -> screen.adapter.getItemCount() == 1);
        add(screen, path("Download/tool.apk"));
        // A path that does not exist is refused with a toast, so the list stays at two entries.
        add(screen, path("Download/none.txt"));
        AppHost.idle();
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        AppHost.waitFor(() -> screen.adapter.getItemCount() == 2);
        // Worked: new entries start ticked, logs at 3,000 and tool.apk at 90,000 give 93,000;
        // unticking row 0, tool.apk, leaves 3,000.
        assertEquals(AppUtils.formatSize(93_000), item(screen, R.id.menu_checked_size).getTitle().toString());
        row(screen, R.id.recycler_view, 0).findViewById(R.id.checkbox).performClick();
        assertEquals(AppUtils.formatSize(3_000), item(screen, R.id.menu_checked_size).getTitle().toString());
        ((CheckBox) item(screen, R.id.action_check).getActionView()).setChecked(true);
        assertEquals(AppUtils.formatSize(93_000), item(screen, R.id.menu_checked_size).getTitle().toString());

        // The timed-clean dialog reports that no clean has run today and shows its switch on.
        screen.findViewById(R.id.time_clear).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("今日还未清理", ((TextView) dialog.findViewById(R.id.text_clear_time)).getText().toString());
        assertTrue(((CompoundButton) dialog.findViewById(R.id.switch_button)).isChecked());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeClearService.class);
        // onHandleIntent is called directly so the timed clean runs on the test thread; it deletes
        // the listed entries, while game.apk, never added, survives.
        Robolectric.buildService(TimeClearService.class, intent).create().get().onHandleIntent(intent);
        assertFalse(new File(root, "logs").exists() || new File(root, "Download/tool.apk").exists());
        assertTrue(new File(root, "Download/game.apk").exists());
    }

    /** After a crash, the bug service's notification opens the bug report with the log, which copies to the clipboard. */
    @Test
    public void bugNotificationOpensTheLogAndCopiesIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The exception is left uncaught on its own thread, and join waits for that thread to end
        // before the service is created.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        AwakenBugFeedbackActivityService service = Robolectric.buildService(AwakenBugFeedbackActivityService.class).create().get();
        // The service runs in the foreground under notification id 2 with the bug-detected title.
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("检测到发生BUG", notification.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads the intent inside the PendingIntent without firing it.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BugFeedbackActivity.class.getName(), intent.getComponent().getClassName());

        // The screen is built from that exact intent, so whatever it carries reaches the report
        // screen.
        BugFeedbackActivity screen = Robolectric.buildActivity(BugFeedbackActivity.class, intent).setup().get();
        String shown = HomeTab.text(screen.getWindow().getDecorView(), R.id.text_bug_msg);
        assertTrue(shown.contains("java.lang.IllegalStateException: boom"));
        screen.findViewById(R.id.button_copy_bug).performClick();
        assertEquals("复制信息成功", ShadowToast.getTextOfLatestToast());
        // The clipboard's first item must equal the text shown on screen, not just contain the
        // exception.
        assertEquals(shown, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void readPretendPictureClosesOnUp() {
        ReadPretendPictureActivity screen = open(ReadPretendPictureActivity.class);
        // The up button finishes the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
