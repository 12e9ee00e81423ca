/*
 * Robolectric tests of two launch-time dialogs. In the first, a crash on a background thread must
 * be written to the bug log and raised as notification 22 by AwakenBugFeedbackActivityService. It
 * must then be shown and copyable in BugFeedbackActivity, and offered once as a dialog on the next
 * start. In the second, the upgrade dialog must appear only for the upgrade.json whose version
 * code is 2, not for version code 1. The crash test's steps must run in order, since each one
 * reads what the step before it left: the log file, the started-service intent, the notification,
 * and its pending intent.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrefen.xbcleaner.stubs.UpgradeServer;
import com.zenrefen.xbcleaner.ui.bugfeedbackactivity.AwakenBugFeedbackActivityService;
import com.zenrefen.xbcleaner.ui.bugfeedbackactivity.BugFeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.main.storage.Preferences;

/** The crash report and the upgrade check, both shown by MainActivity at launch. */
@RunWith(RobolectricTestRunner.class)
public class CrashAndUpgradeTest {

    /**
     * The Robolectric application for the test; its shadow records started services, and its
     * system services hold the notification and the clipboard that are checked.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every test begins from AppHost.storage(), and both tests call it again before a later
        // launch.
        AppHost.storage();
    }

    @Test
    public void uncaughtExceptionIsReportedAndShownOnce() throws Exception {
        // The exception is never caught, so it reaches the thread's uncaught-exception handler,
        // which runs on that thread before it ends; join() therefore returns only after the
        // handler is done.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom at the scan");
        });
        thread.start();
        thread.join();
        // Preferences.getBugLogPath() must name a file at this point; its UTF-8 text is the
        // reference that every later view of the report is compared against.
        String log = new String(Files.readAllBytes(new File(Preferences.getBugLogPath()).toPath()), "UTF-8");
        assertTrue(log.contains("IllegalStateException: boom at the scan"));

        // The service raises notification 22, which opens BugFeedbackActivity.
        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric records the start of the service without running it, so the test creates the
        // service by hand from that same intent.
        assertEquals(AwakenBugFeedbackActivityService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AwakenBugFeedbackActivityService.class, service).create();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(22);
        // The saved intent of the notification's PendingIntent is what a tap would start, so it is
        // used to build BugFeedbackActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        BugFeedbackActivity feedback = Robolectric.buildActivity(BugFeedbackActivity.class, open).setup().get();
        // Both sides are trimmed, so the screen and the log file may differ only in leading and
        // trailing whitespace.
        assertEquals(log.trim(), ((TextView) feedback.findViewById(R.id.text_bug_msg)).getText().toString().trim());
        // The copy button must put the whole report on the clipboard as its first item and confirm
        // this with a toast.
        feedback.findViewById(R.id.button_copy_bug).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(log.trim(), clipboard.getPrimaryClip().getItemAt(0).getText().toString().trim());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        // The next launch shows the log once and takes the notification away.
        AppHost.start();
        // The relaunch must cancel notification 22.
        assertNull(shadowOf(notifications).getNotification(22));
        // The dialog is picked by its title from every dialog shown so far; get() fails the test
        // if no dialog has that title.
        AlertDialog bug = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> LaunchTest.hasTitle(d, "检测到有发生BUG!")).findFirst().get();
        assertTrue(((TextView) bug.findViewById(android.R.id.message)).getText().toString().contains("boom at the scan"));
        // Dismissing the dialog and then idling the looper must clear the log path, so the next
        // launch has no report to show.
        bug.dismiss();
        AppHost.idle();
        assertNull(Preferences.getBugLogPath());
        AppHost.storage();
        AppHost.start();
        // The shown-dialog list still holds the first launch's dialog, so a count of one proves
        // that the second launch showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> LaunchTest.hasTitle(d, "检测到有发生BUG!")).count());
    }

    @Test
    public void upgradeDialogOnlyForAHigherVersion() throws Exception {
        // UpgradeServer serves upgrade.json from a temp folder, and the app finds it through the
        // system property set to the address that start() returns.
        File folder = Files.createTempDirectory("upgrade").toFile();
        File json = new File(folder, "upgrade.json");
        UpgradeServer server = new UpgradeServer(folder);
        System.setProperty("xbcleaner.upgrade.base_url", server.start());
        try {
            // This launch sees version code 1; the count of one below proves that it raised no
            // upgrade dialog.
            Files.write(json.toPath(), "{\"show\":true,\"versioncode\":1,\"text\":\"同一版本\"}".getBytes("UTF-8"));
            AppHost.start();
            // The file is rewritten between launches, so the second launch reads version code 2.
            Files.write(json.toPath(), "{\"show\":true,\"versioncode\":2,\"text\":\"新版本修复了一些问题\"}".getBytes("UTF-8"));
            AppHost.storage();
            AppHost.start();
            // The dialog is not there right after start(), so the test polls for its title.
            AppHost.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> LaunchTest.hasTitle(d, "有新版本可供更新!")));
            AlertDialog upgrade = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                    .filter(d -> LaunchTest.hasTitle(d, "有新版本可供更新!")).reduce((a, b) -> b).get();
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> LaunchTest.hasTitle(d, "有新版本可供更新!")).count());
            assertEquals("新版本修复了一些问题", ((TextView) upgrade.findViewById(android.R.id.message)).getText().toString());
            // The positive button must start the market details URI, which must then appear in
            // LaunchTest.started().
            upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.idle();
            assertTrue(LaunchTest.started().contains("market://details?id=com.example.filecleaner"));
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }
}
