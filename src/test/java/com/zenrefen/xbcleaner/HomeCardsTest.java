/*
 * Drives the home tab's cards end to end under Robolectric. Each test reaches MainActivity through
 * AppHost, reads card texts with HomeTab.text, taps views, and uses HomeTab.await for values that
 * a background scan fills in later. All tests share the storage root that setUp takes from
 * AppHost.storage(). Besides the texts, they check files on disk and FileStore's static lists and
 * index. Sizes in the expected texts read as bytes in 1024 units, so 97.66KB is 100,000 bytes and
 * 205.08KB is 210,000.
 */
package com.zenrefen.xbcleaner;

import static com.zenrefen.xbcleaner.HomeTab.await;
import static com.zenrefen.xbcleaner.HomeTab.home;
import static com.zenrefen.xbcleaner.HomeTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrefen.xbcleaner.ui.filecleanfragment.HomeFragment;
import com.zenrefen.xbcleaner.ui.spacefragment.cleanfileactivity.CleanFileActivity;
import com.zenrefen.xbcleaner.ui.spacefragment.cleansoftwareactivity.CleanSoftwareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.filebrowser.FileStore;
import app.filelist.FileCheckAdapter;
import j.f.a.clean.CleanProgressDialog;

/** The home tab's cards (jobs 1 to 4 and 11 of the home issue), each run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {

    /**
     * Storage root for the test; every expected path in these tests is built under it.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        root = AppHost.storage();
    }

    /** Job 1: before a scan the Snackbar's 扫描 and a card's dialog start the scan; after it every card is filled. */
    @Test
    public void beforeScanTheCardsAskForAScanAndAfterItShowCountsAndSizes() {
        Application app = RuntimeEnvironment.getApplication();
        // The preference is written before the splash screen is built, so the test begins with no
        // scan running, which the assertNull on scanThread checks further down.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("launch_scan", "false").commit();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // AppHost.next picks up the MainActivity that the splash started; every card in this test
        // is read from its home fragment.
        MainActivity main = AppHost.next(MainActivity.class);
        // The user looks at the tab a while: the apps' labels are in before a scan is asked for.
        AppHost.waitFor(AppHost::labelsIn);
        View cards = home(main).rootView;
        assertEquals("需要先扫描", text(cards, R.id.text_caches));
        assertEquals("需要先扫描", text(cards, R.id.text_apks));
        assertEquals("此功能需要先扫描", text(cards, R.id.text_empty_folders));
        assertEquals(View.GONE, cards.findViewById(R.id.text_music_count).getVisibility());
        assertEquals(View.GONE, cards.findViewById(R.id.layout_clear_other_software).getVisibility());

        assertNull(main.scanThread);
        // Without a scan the duplicates card only asks. Only the dialog's positive button starts
        // the scan, after which scanThread is no longer null.
        cards.findViewById(R.id.layout_clear_repeat_file).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("需要先扫描空间，是否现在扫描", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // The first scan's thread is kept so the Snackbar action can be shown to start a new
        // thread rather than reuse this one.
        Thread first = main.scanThread;
        assertNotNull(first);
        AppHost.waitFor(() -> FileStore.storageReady);

        assertEquals("此页很多功能需要先扫描才可用", text(main.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertNotSame(first, main.scanThread);
        AppHost.waitFor(() -> FileStore.storageReady);

        // The cache text is awaited because the second scan fills it. The APK and leftover texts
        // are asserted directly once it is in, while the log and music texts are awaited on their
        // own.
        await("可以清理总计97.66KB的缓存", () -> text(cards, R.id.text_caches));
        assertEquals("清理2个安装包，总计可释放205.08KB的空间", text(cards, R.id.text_apks));
        assertEquals("清理3处卸载残留，总计可释放139.65KB的空间", text(cards, R.id.text_uninstall_remain));
        await("辨别清理日志文件，释放空间。2.93KB", () -> text(cards, R.id.text_question_log));
        // The music count shows files and bytes: one file of 300,000 bytes is 292.97KB.
        await("1 (292.97KB)", () -> text(cards, R.id.text_music_count));

        // Back on the tab after another one: the new page fills its cards on resume.
        BottomNavigationView tabs = main.findViewById(R.id.nav_view);
        // Switching to another tab and back builds a new HomeFragment with a new view. The checks
        // below prove the old cards view is not reused and that the new one fills its own texts.
        tabs.setSelectedItemId(R.id.navigation_notifications);
        AppHost.idle();
        tabs.setSelectedItemId(R.id.navigation_home);
        AppHost.idle();
        HomeFragment again = home(main);
        assertTrue(again.rootView != cards);
        await("可以清理总计97.66KB的缓存", () -> text(again.rootView, R.id.text_caches));
        await("辨别清理临时文件，释放空间。1.95KB", () -> text(again.rootView, R.id.text_question_tmp));
        await("1 (12.00MB)", () -> text(again.rootView, R.id.text_zip_count));
    }

    /** Job 2: the app caches card lists each app's cache folder, deletes it with progress, and sizes follow. */
    @Test
    public void appCachesCardDeletesTheCacheFoldersAndTheSizesFollow() {
        // The cache text is awaited before any tap, so the list dialog sees the scanned caches.
        View cards = home(AppHost.start()).rootView;
        String cache = new File(root, "Android/data/com.example.game/cache").getPath();
        await("可以清理总计97.66KB的缓存", () -> text(cards, R.id.text_caches));

        cards.findViewById(R.id.text_clear_cache).performClick();
        // HomeTab.alert waits for the list dialog by its title. The adapter's checked paths are
        // what the positive button deletes, here only the game's cache folder.
        android.app.AlertDialog list = HomeTab.alert("清理列表");
        FileCheckAdapter rows = (FileCheckAdapter) HomeTab.list(list.getWindow().getDecorView()).getAdapter();
        assertEquals(Collections.singletonList(cache), rows.getCheckedPaths());
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("清理完毕!", () -> text(cards, R.id.text_caches));

        // The progress dialog is found among all shown dialogs, since the toast and other dialogs
        // may follow it. It must have reached 100 and be closed.
        CleanProgressDialog progress = (CleanProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof CleanProgressDialog).findFirst().get();
        assertEquals(100, progress.progressBar.getProgress());
        assertFalse(progress.isShowing());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(cache).exists());
        assertFalse(FileStore.fileIndex.containsKey(cache));
        // The parent folder's indexed length is awaited until it falls to 5,000 bytes, the 100,000
        // bytes of cache taken off what the index held.
        await(5_000L, () -> FileStore.fileIndex.get(new File(root, "Android/data/com.example.game").getPath()).length);
    }

    /** Job 3: the APK card and the uninstall leftovers card (folders of no installed app) delete what is ticked. */
    @Test
    public void apkAndLeftoverCardsDeleteTheTickedPathsAndUpdateTheLists() {
        // Installing com.example.game before start makes its folders belong to an app, so the
        // leftovers card drops them: 3 places at 139.65KB become 2 at 37.11KB, and the 102.54KB
        // difference is the game's folders.
        AppHost.installApp("com.example.game", "示例游戏", null);
        View cards = home(AppHost.start()).rootView;
        String game = new File(root, "Download/game.apk").getPath();
        String tool = new File(root, "Download/tool.apk").getPath();
        await("清理2处卸载残留，总计可释放37.11KB的空间", () -> text(cards, R.id.text_uninstall_remain));
        assertEquals("清理2个安装包，总计可释放205.08KB的空间", text(cards, R.id.text_apks));

        cards.findViewById(R.id.text_clear_apks_button).performClick();
        android.app.AlertDialog list = HomeTab.alert("清理列表");
        RecyclerView rows = HomeTab.list(list.getWindow().getDecorView());
        List<String> listed = ((FileCheckAdapter) rows.getAdapter()).getCheckedPaths();
        assertEquals(new HashSet<>(Arrays.asList(game, tool)), new HashSet<>(listed));
        // Both APKs start ticked, so the row index comes from the checked list. Clicking
        // tool.apk's row unticks it, so only game.apk is deleted and FileStore.apkPaths keeps
        // tool.apk alone.
        rows.getChildAt(listed.indexOf(tool)).performClick();
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("清理1个安装包", () -> text(cards, R.id.text_apks));
        assertEquals(Collections.singletonList(tool), FileStore.apkPaths);
        assertFalse(new File(game).exists());

        cards.findViewById(R.id.text_clear_uninstall_remain_button).performClick();
        list = HomeTab.alert("清理列表");
        // The leftovers are the data folder and then the obb folder of the package with no
        // installed app, both ticked.
        assertEquals(Arrays.asList(new File(root, "Android/data/com.gone.app").getPath(), new File(root, "Android/obb/com.gone.app").getPath()),
                ((FileCheckAdapter) HomeTab.list(list.getWindow().getDecorView()).getAdapter()).getCheckedPaths());
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("清理完毕!", () -> text(cards, R.id.text_uninstall_remain));
        assertFalse(new File(root, "Android/data/com.gone.app").exists());
        assertFalse(new File(root, "Android/obb/com.gone.app").exists());
        // The installed game's data folder is not a leftover, so it must survive the clean.
        assertTrue(new File(root, "Android/data/com.example.game").exists());
    }

    /** Job 4: the empty folders card removes the folders still empty and says so. */
    @Test
    public void emptyFoldersCardRemovesTheFoldersThatAreStillEmpty() throws Exception {
        // Later is created empty before start, so the scan counts it together with the preset
        // EmptyFolder, giving at least 2.
        new File(root, "Later").mkdirs();
        View cards = home(AppHost.start()).rootView;
        await("一键清理所有空文件夹，目前检测到至少2个空文件夹", () -> text(cards, R.id.text_empty_folders));
        // A file is written into Later after the scan but before the tap, so the clean has to
        // recheck each folder. Later survives with its file, EmptyFolder goes, and
        // FileStore.emptyFolderPaths still ends empty.
        AppStart.write(new File(root, "Later/now.txt"), 10, 0);

        cards.findViewById(R.id.text_clean).performClick();
        await("清理完毕！", () -> text(cards, R.id.text_empty_folders));
        assertFalse(new File(root, "EmptyFolder").exists());
        assertTrue(new File(root, "Later/now.txt").exists());
        assertTrue(FileStore.emptyFolderPaths.isEmpty());
    }

    /** Job 11: the file and software cards open their cleaners; an installed com.sina.weibo gets its cache screen. */
    @Test
    public void fileAndSoftwareCardsAndTheWeiboItemOpenTheirScreens() {
        // Installing the weibo package before start is what makes the special-apps section visible
        // with its item.
        AppHost.installApp("com.sina.weibo", "微博", null);
        View cards = home(AppHost.start()).rootView;
        // Activities started during the app's start are drained, so started() returns only those
        // the taps below open.
        HomeTab.drainStarted();
        ViewGroup special = cards.findViewById(R.id.layout_flexbox_other_software);
        assertEquals(View.VISIBLE, cards.findViewById(R.id.layout_clear_other_software).getVisibility());
        assertEquals("微博专清", text(special.getChildAt(0), R.id.text_name));

        special.getChildAt(0).performClick();
        // The item opens the weibo app's own cache activity by component, not one of this app's
        // activities.
        assertEquals(new ComponentName("com.sina.weibo", "com.sina.weibo.CacheManageActivity"), started().getComponent());
        cards.findViewById(R.id.layout_clear_file).performClick();
        assertEquals(CleanFileActivity.class.getName(), started().getComponent().getClassName());
        cards.findViewById(R.id.layout_clear_software).performClick();
        assertEquals(CleanSoftwareActivity.class.getName(), started().getComponent().getClassName());
    }

    /**
     * Each call pops the oldest started intent not yet taken, so consecutive asserts read the
     * taps' intents in order.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
