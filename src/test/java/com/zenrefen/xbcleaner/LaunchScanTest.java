/*
 * Robolectric tests for the storage scan that runs when the main screen starts and for the
 * FileStore queries built on its results. Before each test AppHost.storage lays out the sample
 * storage root; AppHost.start launches MainActivity, and the tests then read sizes, flags and
 * lists from FileStore's static fields. Two tests hold the activity's monitor while building it,
 * so the scan's workers cannot begin until the stop button or the destroy has run, which makes the
 * cancelled outcome certain. The kind queries and the filter are checked against known files and
 * sizes, including files written just before launch.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrefen.xbcleaner.ui.spacefragment.settingactivity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cleaner.files.FileSizeEntry;
import app.filebrowser.FileItem;
import app.filebrowser.FileStore;
import app.main.storage.Preferences;

/** The full-storage scan on launch, its dialogs, and the FileStore rules the home tab's cards rest on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchScanTest {

    /**
     * Storage root for the test; index keys are root + "/" + relative path.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        root = AppHost.storage();
    }

    @Test
    public void scanOnLaunchFillsFileStoreAndShowsItsDialogs() throws Exception {
        // Written before launch so the scan meets a root folder whose name only starts with
        // "Android".
        AppStart.write(new File(root, "AndroidBackup/old.apk"), 1_000, 0);
        MainActivity main = AppHost.start();
        // The scan line shows a path under the root; the first argument prints the actual text if
        // the check fails.
        assertTrue(((TextView) main.findViewById(R.id.text_scan)).getText().toString(), ((TextView) main.findViewById(R.id.text_scan)).getText().toString().startsWith(root.getPath()));
        assertEquals(View.GONE, main.findViewById(R.id.layout_loading).getVisibility());
        assertTrue(ShadowToast.showedToast("文件扫描完成"));
        // The elapsed time toast shows whole seconds only.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("耗时：\\d+秒"));

        // 12 * 1024 * 1024 is 12,582,912 bytes.
        assertEquals(12 * 1024 * 1024, size("Download/backup.zip"));
        assertFalse(FileStore.fileIndex.get(root + "/Download/backup.zip").isDirectory);
        assertEquals(1_600_000_000_000L, FileStore.fileIndex.get(root + "/DCIM/Camera/IMG_001.jpg").lastModified);
        // A folder's length is the sum beneath it: DCIM holds only Camera, so both report 600,000.
        assertEquals(600_000, size("DCIM/Camera"));
        assertEquals(600_000, size("DCIM"));
        assertTrue(FileStore.fileIndex.get(root + "/DCIM").isDirectory);
        assertEquals(105_000, size("Android/data/com.example.game"));
        assertEquals(30_000, size("Android/obb"));
        // Download adds the 12,582,912-byte backup to 235,000 bytes of other files, a total of
        // 12,817,912.
        assertEquals(235_000 + 12 * 1024 * 1024, size("Download"));
        // An empty folder reports the length the file system gives the directory itself, not a
        // sum, and is listed among empty folders; Download, which holds files, is not.
        assertEquals(new File(root, "EmptyFolder").length(), size("EmptyFolder"));
        assertTrue(FileStore.emptyFolderPaths.contains(root + "/EmptyFolder"));
        assertFalse(FileStore.emptyFolderPaths.contains(root + "/Download"));
        // Root folders whose names only begin with "Android" are scanned like any other.
        assertEquals(3, FileStore.apkPaths.size());
        assertTrue(FileStore.apkPaths.contains(root + "/AndroidBackup/old.apk"));

        // The clean advice, with its don't-show-again box; the next scan asks once about scanning on launch.
        AlertDialog advice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(LaunchTest.hasTitle(advice, "清理建议"));
        ((CheckBox) advice.findViewById(R.id.checkbox)).setChecked(true);
        assertFalse(Preferences.prefs.getBoolean("show_clean_advice", true));
        relaunch();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(LaunchTest.hasTitle(prompt, "提示"));
        // The positive button opens the scan settings screen.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(LaunchTest.started().contains(SettingsActivity.class.getName()));
        relaunch();
        // The same dialog is still the latest after another launch, so no new dialog was shown and
        // the prompt appears only once.
        assertEquals(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void stopButtonEndsTheScanAndScanOffSkipsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = controller.get();
        // Holding the activity's lock keeps the workers from starting until the button is pressed.
        synchronized (main) {
            // setup() runs while the lock is held, so the loading layout and stop button can be
            // checked before any worker starts.
            controller.setup();
            assertEquals(View.VISIBLE, main.findViewById(R.id.layout_loading).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.button_terminate).getVisibility());
            main.findViewById(R.id.button_terminate).performClick();
        }
        assertEquals(View.GONE, main.findViewById(R.id.layout_loading).getVisibility());
        // Waits for the scan thread, then idles repeatedly so callbacks it posted to the main
        // thread run before the checks.
        main.scanThread.join();
        for (int i = 0; i < 10; i++) AppHost.idle();
        // A stopped scan never marks storage ready and shows no completion toast.
        assertFalse(FileStore.storageReady);
        assertFalse(ShadowToast.showedToast("文件扫描完成"));

        // commit writes synchronously, so the next activity reads "false" as a string value.
        Preferences.prefs.edit().putString("launch_scan", "false").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.layout_loading).getVisibility());
        // With launch scanning off no thread is created and the index stays empty.
        assertEquals(null, main.scanThread);
        assertTrue(FileStore.fileIndex.isEmpty());
    }

    @Test
    public void leavingTheScreenEndsItsScan() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = controller.get();
        synchronized (main) {
            // The whole lifecycle down to destroy runs before any worker can take the lock.
            controller.setup().pause().stop().destroy();
        }
        main.scanThread.join();
        // Joins every ScanThread still alive so none finishes later and touches FileStore during
        // another test.
        for (Thread worker : Thread.getAllStackTraces().keySet()) if (worker instanceof MainActivity.ScanThread) worker.join();
        AppHost.idle();
        assertFalse(FileStore.storageReady);
        assertFalse(ShadowToast.showedToast("文件扫描完成"));
    }

    @Test
    public void collectFilesByKindListsOutermostFoldersOnce() throws Exception {
        // Adds 1,000 bytes under the cache folder, two levels deep.
        AppStart.write(new File(root, "Android/data/com.example.game/cache/thumbs/t1"), 1_000, 0);
        AppStart.write(new File(root, "Download/crash.log"), 500, 0);
        AppHost.start();
        // Kind 0 lists only the outermost folder: the cache folder totals 101,000 with the new
        // file, and neither thumbs nor t1 appears on its own.
        assertEquals(entries("Android/data/com.example.game/cache", 101_000L), map(FileStore.collectFilesByKind(0)));
        // Kind 1 lists the logs folder and a loose log file in Download side by side.
        assertEquals(entries("logs", 3_000L, "Download/crash.log", 500L), map(FileStore.collectFilesByKind(1)));
        assertEquals(entries("temp", 2_000L), map(FileStore.collectFilesByKind(2)));
        new File(root, "temp/upload.tmp").delete();
        // The file goes first because File.delete fails on a non-empty folder; kind 2 then finds
        // nothing, so its result follows the disk, not only the launch index.
        new File(root, "temp").delete();
        assertTrue(FileStore.collectFilesByKind(2).isEmpty());
    }

    @Test
    public void filterFilesPicksEachKindUnderTheGivenFolders() throws Exception {
        AppHost.start();
        List<String> all = Collections.singletonList(root.getPath());
        assertEquals(entries("Music/song.mp3", 300_000L), map(FileStore.filterFiles(20, all)));
        assertEquals(entries("Movies/clip.mp4", 500_000L), map(FileStore.filterFiles(21, all)));
        // Three images across the whole root.
        assertEquals(3, FileStore.filterFiles(22, all).size());
        assertEquals(entries("Documents/report.pdf", 25_000L, "Download/report.pdf", 25_000L), map(FileStore.filterFiles(23, all)));
        assertEquals(entries("Download/backup.zip", 12L * 1024 * 1024), map(FileStore.filterFiles(24, all)));
        // The path ends in IMG_003 without an extension, yet IMG_003.jpg matches, so the filter
        // compares path prefixes as strings, not folder boundaries.
        assertEquals(entries("DCIM/Camera/IMG_003.jpg", 190_000L),
                map(FileStore.filterFiles(22, Collections.singletonList(root + "/DCIM/Camera/IMG_003"))));
    }

    private long size(String path) {
        // An unknown path gives null here and a NullPointerException on the next line.
        FileItem item = FileStore.fileIndex.get(root + "/" + path);
        return item.length;
    }

    private void relaunch() throws Exception {
        AppHost.storage();
        AppHost.start();
    }

    private Map<String, Long> entries(Object... pathsAndSizes) {
        Map<String, Long> map = new HashMap<>();
        // Reads path and size pairs; an odd count throws out of bounds, and sizes must be Long
        // literals or the cast throws.
        for (int i = 0; i < pathsAndSizes.length; i += 2) map.put(root + "/" + pathsAndSizes[i], (Long) pathsAndSizes[i + 1]);
        return map;
    }

    private static Map<String, Long> map(List<FileSizeEntry> list) {
        Map<String, Long> map = new HashMap<>();
        // Keyed by path, so a duplicate entry would collapse into one.
        for (FileSizeEntry entry : list) map.put(entry.file.getPath(), entry.size);
        return map;
    }
}
