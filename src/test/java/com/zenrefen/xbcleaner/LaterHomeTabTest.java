/*
 * Runs the later home tab fragment inside fragment-testing's empty container and checks its cards
 * against the seeded storage after AppHost's scan: what each card says, which screen or system
 * action it starts, and what its clean buttons delete. launch registers the container activity and
 * an external volume before launching, then returns the fragment captured in onFragment. Each test
 * reads started activities one at a time through started, which pops them from the application
 * shadow. setUp clears the database singleton; only the last test skips AppHost.start, to see the
 * cards before any scan.
 */
package com.zenrefen.xbcleaner;

import static com.zenrefen.xbcleaner.HomeTab.await;
import static com.zenrefen.xbcleaner.HomeTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.testing.FragmentScenario;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zenrefen.xbcleaner.db.AppDatabase;
import com.zenrefen.xbcleaner.ui.activities.bigfilelist.ClearBigFileActivity;
import com.zenrefen.xbcleaner.ui.activities.classifyfilelist.CleanAllSortedFileActivity;
import com.zenrefen.xbcleaner.ui.activities.filecleanfragment.HomeFragment;
import com.zenrefen.xbcleaner.ui.activities.toolbox.ReadPretendPictureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Collections;

import app.main.storage.Preferences;

/** Job 1 of the later-screens issue: the later home tab in a plain container, after the app's own scan. */
@RunWith(RobolectricTestRunner.class)
public class LaterHomeTabTest {

    private File root;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        root = AppHost.storage();
        // Cleared so no test starts with a database instance left over from an earlier test.
        AppDatabase.INSTANCE = null;
    }

    static HomeFragment launch() {
        // A one-slot array because the onFragment lambda can only capture effectively final
        // locals; the lambda writes the fragment into it.
        HomeFragment[] fragment = new HomeFragment[1];
        // The container activity of fragment-testing, declared by its own manifest, which the run doesn't merge.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, FragmentScenario.EmptyFragmentActivity.class));
        // The device has an external volume (Environment.isExternalStorageManager looks at the first).
        ShadowEnvironment.addExternalDir("primary");
        // Passing a null FragmentFactory lets the fragment be created through its no-argument
        // constructor.
        FragmentScenario.launchInContainer(HomeFragment.class, null, R.style.Theme_XBCleaner, (androidx.fragment.app.FragmentFactory) null)
                .onFragment(f -> fragment[0] = f);
        HomeTab.drainStarted();
        return fragment[0];
    }

    private Intent started() {
        // Pops the next started activity, so each call sees a newer start; it returns null when
        // nothing was started, which the last test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Job 1: after the scan every card is filled, and each card opens its screen as the code starts it. */
    @Test
    public void cardsShowTheScanAndOpenTheirScreens() {
        AppHost.start();
        View home = HomeFragment.getRoot(launch());
        // Worked: the 3,000 bytes of logs show as 3,000 / 1024 = 2.93KB once await has seen the
        // scan finish.
        await("辨别清理日志文件，释放空间。2.93KB", () -> text(home, R.id.text_question_log));
        assertTrue(text(home, R.id.text_apks).startsWith("清理2个安装包，总计可释放"));
        assertTrue(text(home, R.id.text_empty_folders).startsWith("一键清理所有空文件夹，目前检测到至少"));
        assertEquals("一键清理", text(home, R.id.text_clear_cache));
        assertEquals(View.GONE, home.findViewById(R.id.text_progress).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.button_tools).getVisibility());
        // One music file of 300,000 bytes shows as 300,000 / 1024 = 292.97KB.
        await("1 (292.97KB)", () -> text(home, R.id.text_music_count));

        home.findViewById(R.id.layout_clear_log_question).performClick();
        // Each click's intent is popped right after it, so the next started() reads the next
        // click.
        Intent logs = started();
        assertEquals(CleanAllSortedFileActivity.class.getName(), logs.getComponent().getClassName());
        // The log card asks the sorted screen for type 1, the video card for type 21 limited by
        // sortby to the storage root.
        assertEquals(1, logs.getIntExtra("type", -1));
        home.findViewById(R.id.layout_video).performClick();
        Intent videos = started();
        assertEquals(21, videos.getIntExtra("type", -1));
        assertEquals(Collections.singletonList(root.getAbsolutePath()), videos.getStringArrayListExtra("sortby"));
        home.findViewById(R.id.layout_clear_big_file).performClick();
        assertEquals(ClearBigFileActivity.class.getName(), started().getComponent().getClassName());
    }

    /** The sorted screen (type 0) starts with every suspected cache ticked; the fab deletes them after a confirm. */
    @Test
    public void sortedScreenDeletesTheTickedCaches() {
        AppHost.start();
        View home = HomeFragment.getRoot(launch());
        home.findViewById(R.id.layout_clear_cache_question).performClick();
        // The intent the cache card started is handed to the sorted screen, so it opens as type 0.
        CleanAllSortedFileActivity screen = Robolectric.buildActivity(CleanAllSortedFileActivity.class, started()).setup().get();
        File cache = new File(root, "Android/data/com.example.game/cache");
        // The subtitle carries the count of suspected caches, 1 once the scan is done.
        await("1", () -> String.valueOf(((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getSubtitle()));
        assertEquals("清理疑似缓存", ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        screen.findViewById(R.id.fab).performClick();
        // This screen confirms with the platform AlertDialog, unlike the appcompat dialog the home
        // tab uses below.
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("要删除1个文件吗", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(cache.exists());
        // Only the cache folder was ticked, so the game's files folder is left in place.
        assertTrue(new File(root, "Android/data/com.example.game/files/save.dat").exists());
    }

    /** Job 1, R and later: with all-files access the system's cache clean is asked for; without it, its settings page. */
    @Test
    public void instantCleanAsksTheSystemOrForAllFilesAccess() {
        AppHost.start();
        View home = HomeFragment.getRoot(launch());
        // Access is withdrawn before the tap, so confirming leads to the all-files settings page
        // for this package.
        allFilesAccess(false);
        home.findViewById(R.id.text_clear_cache).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent settings = started();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        allFilesAccess(true);
        home.findViewById(R.id.text_clear_cache).performClick();
        // With access granted no dialog is pressed: the tap starts the system clear-cache action
        // at once.
        assertEquals("android.os.storage.action.CLEAR_APP_CACHE", started().getAction());
    }

    /**
     * Sets the app-op for this app's uid and package; MODE_IGNORED counts as not granted.
     */
    static void allFilesAccess(boolean granted) {
        AppOpsManager ops = (AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, RuntimeEnvironment.getApplication().getApplicationInfo().uid,
                RuntimeEnvironment.getApplication().getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** Job 1: the tooltip shows once; the tools sheet opens its tool; the Weibo item opens Weibo's own cache screen. */
    @Test
    public void tooltipOnceToolsAndWeibo() {
        // Installed before start so the home tab finds the package and lists its cleaning entry.
        AppHost.installApp("com.sina.weibo", "微博", null);
        AppHost.start();
        HomeFragment fragment = launch();
        AppHost.idle();
        assertTrue(HomeFragment.getTooltip(fragment).isShowing());
        HomeFragment.getTooltip(fragment).dismiss();
        // Dismissing stores the show-once flag, so the second launch finds it and builds no
        // tooltip.
        assertTrue(Preferences.prefs.getBoolean("show_once_show_progress_scan_info", false));
        assertNull(HomeFragment.getTooltip(launch()));

        View home = HomeFragment.getRoot(fragment);
        home.findViewById(R.id.button_tools).performClick();
        BottomSheetDialog tools = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        tools.findViewById(R.id.text_read_pretend_picture).performClick();
        // Tapping a tool dismisses the sheet before its screen is started.
        assertFalse(tools.isShowing());
        assertEquals(ReadPretendPictureActivity.class.getName(), started().getComponent().getClassName());

        ViewGroup weibo = home.findViewById(R.id.layout_flexbox_other_software);
        // The installed package's entry is the first child of the other-software row; tapping it
        // starts that package's own cache activity.
        assertEquals("微博专清", text(weibo.getChildAt(0), R.id.text_name));
        weibo.getChildAt(0).performClick();
        assertEquals("com.sina.weibo.CacheManageActivity", started().getComponent().getClassName());
    }

    /** Job 1: the APK card's list and the empty-folder card delete what they name. */
    @Test
    public void apkAndEmptyFolderCardsClean() {
        AppHost.start();
        View home = HomeFragment.getRoot(launch());
        home.findViewById(R.id.text_clear_apks_button).performClick();
        // HomeTab.alert finds the dialog by its title.
        android.app.AlertDialog list = HomeTab.alert("清理列表");
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is asynchronous, so the test waits until both APKs are gone before checking the
        // card text.
        AppHost.waitFor(() -> !new File(root, "Download/game.apk").exists() && !new File(root, "Download/tool.apk").exists());
        await("清理完毕!", () -> text(home, R.id.text_apks));

        // The empty-folder card's button removes EmptyFolder and then reports that the clean is
        // done.
        home.findViewById(R.id.text_clean).performClick();
        AppHost.waitFor(() -> !new File(root, "EmptyFolder").exists());
        await("清理完毕!", () -> text(home, R.id.text_empty_folders));
    }

    /** The rule the cards rest on: with the permission but no finished scan they say to wait, and a tap only toasts. */
    @Test
    public void beforeTheScanCardsSayToWait() {
        // The storage permission is granted but AppHost.start is never called, so no scan has
        // finished.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View home = HomeFragment.getRoot(launch());
        assertEquals("请等待扫描完成", text(home, R.id.text_apks));
        assertEquals(View.VISIBLE, home.findViewById(R.id.text_progress).getVisibility());
        home.findViewById(R.id.layout_clear_big_file).performClick();
        assertEquals("请等待扫描完成", ShadowToast.getTextOfLatestToast());
        // Null shows the tap started nothing.
        assertNull(started());
    }
}
