/*
 * Robolectric tests for the jobs the app does when it starts: the splash's storage permission
 * request, the expiry gate that sends an old version to the update page, the first-run privacy
 * dialog, the launch counter and its backup file, the rating prompt, the bottom tabs, app folder
 * labels and the lists restored from files. Each test begins from the sample storage root and
 * starts MainActivity through AppHost. Dialogs are found by their AppCompat title across
 * everything shown in the test, and started() drains Robolectric's queue of started intents, so
 * each call sees only what started since the previous call.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrefen.xbcleaner.ui.filecleanfragment.HomeFragment;
import com.zenrefen.xbcleaner.ui.filesortfragment.FileSortFragment;
import com.zenrefen.xbcleaner.ui.spacefragment.DashboardFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.filebrowser.FileStore;
import app.main.storage.Preferences;

/** Jobs of the app's start: permission, expiry gate, first-run and rating prompts, tabs, app labels, saved lists. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The Robolectric application, used for permissions, the started-activity queue and private
     * files.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File root;

    @Before
    public void setUp() throws Exception {
        root = AppHost.storage();
    }

    @Test
    public void splashAsksForStorageAndOpensMainOnlyWhenGranted() {
        // Cleared first so the true value after the grant proves the splash sets it.
        FileStore.hasAndroidData = false;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered by hand with request code 1, as the shadow does not answer
        // permission requests itself.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(splash.isFinishing());
        assertTrue(FileStore.hasAndroidData);
        assertTrue(started().contains(MainActivity.class.getName()));

        // Refused: the app explains, and cancelling closes the splash without opening MainActivity.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(splash.isFinishing());
        // The earlier call drained the first half's intents, so this list holds only what started
        // after the refusal.
        assertFalse(started().contains(MainActivity.class.getName()));
    }

    @Test
    public void expiredVersionShowsTheUpdateDialog() {
        MainActivity main = AppHost.start();
        // In this environment the gate finishes MainActivity at once and opens the update screen.
        assertTrue(main.isFinishing());
        OlderVersionNeedUpdateActivity older = AppHost.next(OlderVersionNeedUpdateActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Not cancelable, so only the update button leaves it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("请更新您的软件", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // The store intent has no component, so started() reports its data string.
        assertTrue(started().contains("market://details?id=com.example.filecleaner"));
    }

    @Test
    public void firstRunPrivacyDialogAndLaunchCounterWithItsBackup() throws Exception {
        File backup = new File(root, "Documents/.xblaunchCount");
        AppHost.start();
        // Counts every dialog shown in the test with this title, dismissed ones included.
        assertEquals(1, titled("隐私说明"));
        assertEquals(1, Preferences.prefs.getLong("launch_count", 0));
        assertEquals("1", new String(Files.readAllBytes(backup.toPath())));
        relaunch();
        // Still one after a second launch, so the privacy dialog is shown only once; the backup
        // file follows the counter to 2.
        assertEquals(1, titled("隐私说明"));
        assertEquals("2", new String(Files.readAllBytes(backup.toPath())));

        // Preferences lost (a reinstall): the larger count in the backup file wins.
        Preferences.prefs.edit().clear().commit();
        AppHost.storage();
        Files.write(backup.toPath(), "7".getBytes());
        AppHost.start();
        // With preferences cleared a fresh count would be 1, yet the launch ends at 7 and leaves
        // the backup at 7.
        assertEquals(7, Preferences.prefs.getLong("launch_count", 0));
        assertEquals("7", new String(Files.readAllBytes(backup.toPath())));
    }

    @Test
    public void ratingPromptAfterTwentyLaunchesOnlyOnce() throws Exception {
        // From 19, the first launch brings the count to 20 without the prompt, and the next launch
        // shows it.
        Preferences.prefs.edit().putLong("launch_count", 19).commit();
        AppHost.start();
        assertEquals(0, titled("好评"));
        relaunch();
        assertEquals(1, titled("好评"));
        ((AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> hasTitle(d, "好评")).findFirst().get())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // The positive button opens the store page.
        assertTrue(started().contains("market://details?id=com.example.xbcleaner"));
        relaunch();
        // No second prompt after rating.
        assertEquals(1, titled("好评"));
    }

    @Test
    public void bottomNavigationSwitchesTabs() {
        MainActivity main = AppHost.start();
        BottomNavigationView tabs = main.findViewById(R.id.nav_view);
        assertTrue(tab(main) instanceof HomeFragment);
        tabs.setSelectedItemId(R.id.navigation_dashboard);
        AppHost.idle();
        assertTrue(tab(main) instanceof DashboardFragment);
        tabs.setSelectedItemId(R.id.navigation_notifications);
        AppHost.idle();
        assertTrue(tab(main) instanceof FileSortFragment);
        tabs.setSelectedItemId(R.id.navigation_home);
        AppHost.idle();
        assertTrue(tab(main) instanceof HomeFragment);
    }

    @Test
    public void appFoldersGetLabelsAndSavedListsComeBack() throws Exception {
        AppHost.installApp("com.example.game", "示例游戏", null);
        Set<String> top = new TreeSet<>(Arrays.asList(root + "/Download", root + "/Music/song.mp3"));
        Set<String> custom = new TreeSet<>(Arrays.asList(root + "/logs"));
        HashMap<String, String> sd = new HashMap<>();
        // Maps a storage volume path to its document-tree URI string, the shape sd_saf_list holds.
        sd.put("/storage/1234-5678", "content://com.android.externalstorage.documents/tree/1234-5678%3A");
        // Written to the app's private files before the launch so it reads them back on start.
        save("top_files", top);
        save("user_defined_clear_files", custom);
        save("sd_saf_list", sd);
        AppHost.start();
        // Polls until the obb label appears, since the labels may not be set when start returns.
        AppHost.waitFor(() -> FileStore.pathLabels.containsKey(root + "/Android/obb/com.example.game"));
        assertEquals("示例游戏", FileStore.pathLabels.get(root + "/Android/data/com.example.game"));
        assertEquals("示例游戏", FileStore.pathLabels.get(root + "/Android/obb/com.example.game"));
        // Set equality ignores order, so the TreeSet matches whatever set type FileStore uses.
        assertEquals(top, FileStore.pinnedPaths);
        assertEquals(custom, FileStore.userDefinedPaths);
        assertEquals(sd, FileStore.safTreeUris);
    }

    private void relaunch() throws Exception {
        AppHost.storage();
        AppHost.start();
    }

    /** Class names (or data) of the activities started since the last call. */
    static List<String> started() {
        List<String> names = new ArrayList<>();
        // Drains the queue until null; implicit intents have no component, so their data string is
        // recorded instead.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString());
        }
        return names;
    }

    private static Fragment tab(MainActivity main) {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The primary navigation fragment of the host's child manager is the tab now shown.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static long titled(String title) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> hasTitle(d, title)).count();
    }

    static boolean hasTitle(Dialog dialog, String title) {
        // alertTitle exists only in AppCompat alert layouts; other dialogs give null and count as
        // untitled.
        TextView view = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return view != null && title.contentEquals(view.getText());
    }

    private void save(String name, Object value) throws Exception {
        // Mode 0 is private mode and overwrites the file; the value is written with Java
        // serialization, one object per file.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput(name, 0))) {
            out.writeObject(value);
        }
    }

}
