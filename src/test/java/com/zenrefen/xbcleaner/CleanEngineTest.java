/*
 * Drives FileCleaner and EmptyFolderCleaner directly on a bare FragmentActivity, over the sample
 * storage that AppHost.storage() prepares. Each test starts a clean and picks up the progress or
 * protected-files dialog it shows through ShadowDialog. It then waits with AppHost.waitFor or
 * AppHost.idle until the background work has posted its results. Finally it checks the latest
 * toast, the files left on disk and what reached the callback. The finished field is the state
 * shared between cleaner() and the assertions: it stays null until a FileCleaner reports
 * completion, so a null value proves no completion was reported.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.filebrowser.FileItem;
import app.filebrowser.FileStore;
import j.f.a.clean.CleanProgressDialog;
import j.f.a.clean.EmptyFolderCleaner;
import j.f.a.clean.FileCleaner;
import j.f.a.clean.ProtectedFilesDialog;

/** The j.f.a.clean engine under every delete: progress and stop, the protected-files dialog, empty folders. */
@RunWith(RobolectricTestRunner.class)
public class CleanEngineTest {

    /**
     * Copy of the path list most recently passed to a FileCleaner callback, or null when none has
     * arrived since cleaner() last reset it.
     */
    List<String> finished;

    /**
     * Builds a cleaner whose callback records its paths in finished. It also clears finished, so a
     * result from an earlier deleteAll in the same test cannot satisfy a later waitFor or
     * assertion.
     */
    FileCleaner cleaner(FragmentActivity activity) {
        FileCleaner cleaner = new FileCleaner(activity);
        cleaner.callback = paths -> finished = new ArrayList<>(paths);
        finished = null;
        return cleaner;
    }

    /**
     * Joins a relative name onto the storage root in string form, which is the form the cleaners
     * take and report back; for example root plus "Download/game.apk".
     */
    static String path(File root, String name) {
        return new File(root, name).getPath();
    }

    @Test
    public void showsProgressAndStops() throws Exception {
        File root = AppHost.storage();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The worker walks the list with its iterator; it is held before the second path until stop is pressed.
        CountDownLatch stopped = new CountDownLatch(1);
        // One-slot array so the anonymous list can publish the thread that iterates it, which the
        // test joins after stopping.
        Thread[] worker = new Thread[1];
        List<String> paths = new ArrayList<String>(Arrays.asList(path(root, "Download/game.apk"),
                path(root, "Download/tool.apk"), path(root, "Download/report.pdf"))) {
            @Override
            public Iterator<String> iterator() {
                // iterator() is called on the thread that runs the deletion loop, so this records
                // the thread to join later.
                worker[0] = Thread.currentThread();
                Iterator<String> all = super.iterator();
                return new Iterator<String>() {
                    // Counts next() calls. The second call (n is 1 before the increment) blocks on
                    // the latch, so exactly one path is handed out before stop is pressed.
                    int n;

                    public boolean hasNext() {
                        return all.hasNext();
                    }

                    public String next() {
                        try {
                            if (n++ == 1) stopped.await();
                        } catch (InterruptedException e) {
                            // An interrupt while parked fails the test instead of letting the walk
                            // carry on unnoticed.
                            throw new AssertionError(e);
                        }
                        return all.next();
                    }
                };
            }
        };
        // deleteAll returns while the deleting goes on elsewhere, leaving the progress dialog
        // showing.
        cleaner(activity).deleteAll(paths);
        CleanProgressDialog dialog = (CleanProgressDialog) ShadowDialog.getLatestDialog();
        // One of three paths done reads 33 on the bar, and the message names that first path.
        AppHost.waitFor(() -> dialog.progressBar.getProgress() == 33);
        assertEquals("正在清理文件:" + paths.get(0), dialog.messageText.getText().toString());

        // The negative button is the stop button, pressed while the worker is parked before
        // fetching the second path.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        // The latch is released only after stop, so the worker resumes into a stopped state; join
        // then waits up to ten seconds for it to end.
        stopped.countDown();
        worker[0].join(10_000);
        // Runs what the worker posted back to the main looper, such as the toast and the
        // dismissal.
        AppHost.idle();
        assertEquals("已停止删除", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // Only the first path was deleted. finished stays null because a stopped clean reports
        // nothing.
        assertFalse(new File(paths.get(0)).exists());
        assertTrue(new File(paths.get(1)).exists() && new File(paths.get(2)).exists());
        assertNull(finished);
    }

    /** Paths under a protected root (DCIM) are held back and asked about again: tick some, cancel, or tick none. */
    @Test
    public void asksAgainForProtectedFiles() throws Exception {
        File root = AppHost.storage();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String shot1 = path(root, "DCIM/Camera/IMG_001.jpg");
        String shot2 = path(root, "DCIM/Camera/IMG_002.jpg");
        String apk = path(root, "Download/tool.apk");

        // Mixed list: the apk outside DCIM is deleted in the first pass, while both DCIM shots are
        // held back for the dialog.
        cleaner(activity).deleteAll(Arrays.asList(shot1, shot2, apk));
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProtectedFilesDialog);
        assertEquals("有重要的文件", ShadowToast.getTextOfLatestToast());
        ProtectedFilesDialog again = (ProtectedFilesDialog) ShadowDialog.getLatestDialog();
        assertFalse(new File(apk).exists());
        assertTrue(new File(shot1).exists());
        // One row per held-back shot; row 0 is shot1, the only one ticked before OK.
        assertEquals(2, again.adapter.getItemCount());
        BigFileCleanTest.row(BigFileCleanTest.list(again.getWindow().getDecorView()), 0).performClick();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // finished lists the first pass's deletion followed by the confirmed one: apk, then shot1.
        // shot2 was left unticked and survives.
        AppHost.waitFor(() -> finished != null);
        assertEquals(Arrays.asList(apk, shot1), finished);
        assertFalse(new File(shot1).exists());
        assertTrue(new File(shot2).exists());

        // Cancel keeps them and still reports what the first pass deleted.
        cleaner(activity).deleteAll(Collections.singletonList(shot2));
        // Also requires a new dialog instance, so the one from the first round cannot satisfy the
        // wait.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProtectedFilesDialog && ShadowDialog.getLatestDialog() != again);
        ((ProtectedFilesDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        // Nothing was deleted, yet the callback still ran, with an empty list rather than leaving
        // finished null.
        assertEquals(Collections.emptyList(), finished);

        // OK with nothing ticked: "没有选中", and the callback.
        ProtectedFilesDialog cancelled = (ProtectedFilesDialog) ShadowDialog.getLatestDialog();
        // cleaner() resets finished to null, so the empty list asserted below must come from this
        // third run.
        cleaner(activity).deleteAll(Collections.singletonList(shot2));
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProtectedFilesDialog && ShadowDialog.getLatestDialog() != cancelled);
        ((ProtectedFilesDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("没有选中", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), finished);
        assertTrue(new File(shot2).exists());
    }

    /** Only folders still empty are removed, and dropped from the index and the empty-folder list. */
    @Test
    public void removesOnlyEmptyFolders() throws Exception {
        File root = AppHost.storage();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String empty = path(root, "EmptyFolder");
        String filled = path(root, "Music");
        // The static list and index are seeded by hand. Music is listed as empty although it holds
        // song.mp3, so the cleaner has to check each folder on disk before removing it.
        FileStore.emptyFolderPaths.addAll(Arrays.asList(empty, filled));
        FileStore.fileIndex.put(empty, new FileItem("EmptyFolder", 0, 0, true));
        FileStore.fileIndex.put(filled, new FileItem("Music", 300_000, 0, true));
        // One-element array so the callback lambda can set a flag the test thread polls.
        boolean[] done = {false};
        EmptyFolderCleaner cleaner = new EmptyFolderCleaner(activity);
        cleaner.callback = () -> done[0] = true;
        // The list passed is FileStore.emptyFolderPaths itself, so the later assertion sees the
        // removed folder dropped from that same static list.
        cleaner.clean(FileStore.emptyFolderPaths);
        CleanProgressDialog dialog = (CleanProgressDialog) ShadowDialog.getLatestDialog();
        AppHost.waitFor(() -> done[0]);
        // The message names the last folder walked, Music, and the bar reaches 100 even though
        // Music was skipped.
        assertEquals("正在清理文件夹:" + filled, dialog.messageText.getText().toString());
        assertEquals(100, dialog.progressBar.getProgress());
        assertFalse(dialog.isShowing());
        assertFalse(new File(empty).exists());
        assertTrue(new File(root, "Music/song.mp3").exists());
        assertEquals(Collections.singletonList(filled), FileStore.emptyFolderPaths);
        // The removed folder leaves the index, while the skipped one keeps its entry.
        assertFalse(FileStore.fileIndex.containsKey(empty));
        assertTrue(FileStore.fileIndex.containsKey(filled));
    }
}
