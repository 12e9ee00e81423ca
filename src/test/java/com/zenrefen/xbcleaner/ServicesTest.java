/*
 * Tests three background parts against files in the Robolectric storage. The documents provider is
 * reached only through a ContentResolver and serves the files under FileStore.appFolderPath, keyed
 * by absolute paths with "/" as the root. The two scan services fill FileStore's index, and the
 * scheduled one also deletes folders and logs the cleaned bytes in the Room database. UserService
 * is driven through Binder transactions and direct calls, with a SecurityManager catching the
 * exits it asks for. The scheduled-scan test resets the database singleton first and reads it off
 * the main thread.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrefen.xbcleaner.db.AppDatabase;
import com.zenrefen.xbcleaner.provider.XBDocumentsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.filebrowser.FileStore;

/** Issue 11, jobs 4-6: the temp container's documents provider, the background scans and Shizuku's user service. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Must match the authority the provider is registered under, or the resolver finds no provider
     * for these URIs.
     */
    private static final String AUTHORITY = "com.zenrefen.xbcleaner.documents";

    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        // Reads the named column from every row; the cursor is closed afterwards, so it cannot be
        // used again.
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }

    /** Room refuses the main thread: the test reads the log on another one. */
    private static <T> T offMain(Callable<T> read) throws Exception {
        // A new executor per call; get() blocks until the read ends and rethrows its failure
        // wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(read).get();
    }

    @Test
    public void providerShowsTheTempContainerThroughAContentResolver() throws Exception {
        File root = AppHost.storage();
        // The container is the folder at FileStore.appFolderPath; only files under it are meant to
        // be visible through the provider.
        File box = new File(FileStore.appFolderPath);
        File photo = new File(box, "trip/beach.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
        File note = new File(box, "Note.txt");
        Files.write(note.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // Building the provider registers it with the resolver, so the queries below go through
        // the normal ContentResolver path.
        Robolectric.buildContentProvider(XBDocumentsProvider.class).create();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        Cursor roots = resolver.query(DocumentsContract.buildRootsUri(AUTHORITY), null, new Bundle(), null);
        assertTrue(roots.moveToFirst());
        assertEquals("XB临时盘", roots.getString(roots.getColumnIndexOrThrow(Root.COLUMN_TITLE)));
        // The root's document id is "/", which stands for the container itself.
        assertEquals("/", roots.getString(roots.getColumnIndexOrThrow(Root.COLUMN_DOCUMENT_ID)));
        roots.close();

        List<String> children = column(resolver.query(DocumentsContract.buildChildDocumentsUri(AUTHORITY, "/"), null, new Bundle(), null), Document.COLUMN_DOCUMENT_ID);
        // Children come back in no fixed order, so they are sorted; in string order "…/Note.txt"
        // sorts before "…/trip", because uppercase 'N' comes before lowercase 't'.
        Collections.sort(children);
        // Child ids are absolute paths, and the photo shows only as its folder, because a listing
        // goes one level deep.
        assertEquals(Arrays.asList(note.getAbsolutePath(), photo.getParentFile().getAbsolutePath()), children);

        // A document answers with its own id, and a folder is typed as one.
        Cursor folder = resolver.query(DocumentsContract.buildDocumentUri(AUTHORITY, photo.getParent()), null, new Bundle(), null);
        assertTrue(folder.moveToFirst());
        assertEquals(photo.getParent(), folder.getString(folder.getColumnIndexOrThrow(Document.COLUMN_DOCUMENT_ID)));
        assertEquals(Document.MIME_TYPE_DIR, folder.getString(folder.getColumnIndexOrThrow(Document.COLUMN_MIME_TYPE)));
        folder.close();

        try (InputStream in = resolver.openInputStream(DocumentsContract.buildDocumentUri(AUTHORITY, note.getAbsolutePath()))) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Pictures offer a thumbnail, other files don't.
        Cursor rows = resolver.query(DocumentsContract.buildChildDocumentsUri(AUTHORITY, photo.getParent()), null, new Bundle(), null);
        assertTrue(rows.moveToFirst());
        assertEquals(Document.FLAG_SUPPORTS_THUMBNAIL, rows.getInt(rows.getColumnIndexOrThrow(Document.COLUMN_FLAGS)));
        rows.close();
        // The stat size is 4, the length of "jpeg", so the thumbnail request serves the picture's
        // own bytes.
        assertEquals(4, resolver.openTypedAssetFileDescriptor(DocumentsContract.buildDocumentUri(AUTHORITY, photo.getAbsolutePath()), "image/*", null).getParcelFileDescriptor().getStatSize());

        // The picker's search, as a name (any case) under the root.
        Bundle search = new Bundle();
        search.putString(DocumentsContract.QUERY_ARG_DISPLAY_NAME, "note");
        // Searching "note" finds "Note.txt" under the root, and only that document.
        assertEquals(Collections.singletonList(note.getAbsolutePath()),
                column(resolver.query(DocumentsContract.buildSearchDocumentsUri(AUTHORITY, "xb_root_id", "note"), null, search, null), Document.COLUMN_DOCUMENT_ID));
    }

    @Test
    public void providerRefusesIdsOutsideTheContainer() throws Exception {
        File root = AppHost.storage();
        new File(FileStore.appFolderPath).mkdirs();
        // One id is a folder beside the container, one climbs out of it with "..", and one names
        // another folder under the storage root; each must throw.
        for (String id : new String[]{root.getAbsolutePath() + "/DCIM", FileStore.appFolderPath + "../DCIM", root.getAbsolutePath() + "/xbcleaner2"}) {
            try {
                XBDocumentsProvider.resolveFile(id);
                // Reached only when resolveFile accepts the id, and then the id is named in the
                // failure.
                fail(id);
            } catch (IllegalArgumentException expected) {
            }
        }
        // A path inside the container maps to its file; joining by plain concatenation matches new
        // File(appFolderPath, "a.txt") only because appFolderPath ends with a separator.
        assertEquals(new File(FileStore.appFolderPath, "a.txt"), XBDocumentsProvider.resolveFile(FileStore.appFolderPath + "a.txt"));
    }

    @Test
    public void scanOnceRescansWithItsNotification() throws Exception {
        File root = AppHost.storage();
        File video = new File(root, "Movies/clip.mp4");
        // All-files access (Android 11 and later, an app op that the host allows): without it the service leaves the scan out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Tying the calling uid to the app's package lets the service's permission check resolve
        // this app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(Binder.getCallingUid(), "com.zenrefen.xbcleaner");
        ScanOnceForegroundIntentService service = Robolectric.buildService(ScanOnceForegroundIntentService.class).create().get();

        // onHandleIntent is called directly on the test thread, so the scan has finished when it
        // returns.
        service.onHandleIntent(new Intent());

        assertEquals("维护数据", shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
        assertTrue(FileStore.storageReady);
        // The file's entry holds its length.
        assertEquals(video.length(), FileStore.fileIndex.get(video.getAbsolutePath()).length);
        // The folder's entry holds the same length as the video, so the index sums the files under
        // a folder.
        assertEquals(video.length(), FileStore.fileIndex.get(video.getParent()).length);
    }

    @Test
    public void scheduledServiceScansEveryMinuteAndLogsWhatItCleans() throws Exception {
        File root = AppHost.storage();
        // Clearing the singleton makes getInstance build a new database for this test instead of
        // reusing one from an earlier test.
        AppDatabase.INSTANCE = null;
        File deep = new File(root, "old/a/b/cache.bin");
        deep.getParentFile().mkdirs();
        Files.write(deep.toPath(), new byte[700]);
        File kept = new File(root, "old/keep.txt");
        Files.write(kept.toPath(), new byte[3]);
        AtomicBoolean scanned = new AtomicBoolean();
        Context app = RuntimeEnvironment.getApplication();
        // The flag is set by the local broadcast that ends a scan, which is what the wait below
        // polls.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scanned.set(true);
            }
        }, new IntentFilter("scan_finish"));
        ScheduleScanService service = Robolectric.buildService(ScheduleScanService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, ScheduleScanService.class));
        // The binder carries the service itself, so a bound client reaches the same instance.
        assertEquals(service, ((ScheduleScanService.ScanBinder) binder).service);

        // The timed task scans at once; its end is broadcast.
        AppHost.waitFor(scanned::get);
        // The "old" folder totals 703 bytes, the 700 under a/b plus keep.txt's 3, so nested files
        // count toward every parent.
        assertEquals(700, FileStore.fileIndex.get(new File(root, "old").getAbsolutePath()).length - 3);

        // Cleaning a folder deletes its files, logs their bytes (the folder's scanned total is not
        // counted again) and removes the parents it leaves empty, up to the storage root.
        service.runCleanAsync(Collections.singleton(new File(root, "old/a/b").getAbsolutePath()));
        // Deleting cache.bin leaves b and then a empty, so both go; "old" still holds keep.txt and
        // stays.
        AppHost.waitFor(() -> !new File(root, "old/a").exists());
        assertTrue(kept.exists());
        // Removing empty parents stops at the storage root, which is never removed.
        assertTrue(root.exists());
        AppHost.waitFor(() -> {
            try {
                // The sum is 700: only the deleted file's bytes are logged. A read that throws,
                // for example before the table exists, counts as not yet done, and the loop tries
                // again.
                return offMain(() -> AppDatabase.getInstance().cleanBytesLogDao().sumClean()) == 700L;
            } catch (Exception e) {
                return false;
            }
        });
        // Stops the service's timed task, so it does not keep scanning after the test ends.
        service.onDestroy();
    }

    @Test
    public void userServiceRunsShellCommandsAndEndsOnItsExitCodes() throws Exception {
        UserService service = new UserService();
        String descriptor = "com.zenrefen.xbcleaner.IUserService";
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Transactions start with the interface token, which the receiving side checks against the
        // same descriptor.
        data.writeInterfaceToken(descriptor);
        data.writeString("echo 清理");
        assertTrue(service.transact(3, data, reply, 0));
        reply.setDataPosition(0);
        // The reply holds an exception marker before the result, so it is read first and rethrown
        // if the call failed.
        reply.readException();
        assertEquals("清理\n", reply.readString());
        // An unknown command gives the empty string rather than throwing.
        assertEquals("", service.runShellCommand("no-such-command-here"));
        // A command that writes much to its error output still gives its output back.
        File noisy = File.createTempFile("noisy", ".sh");
        Files.write(noisy.toPath(), "for i in $(seq 5000); do echo warning-line-of-some-length-$i >&2; done\necho done\n".getBytes(StandardCharsets.UTF_8));
        // The script writes 5,000 lines to its error output and then one line to its output, and
        // only "done\n" comes back; the 30 s bound turns a stalled read into a failure instead of
        // a hung test.
        assertEquals("done\n", Executors.newSingleThreadExecutor().submit(() -> service.runShellCommand("sh " + noisy)).get(30, TimeUnit.SECONDS));

        // Exit (2) and Shizuku's destroy code end the process: the host refuses the exit here, to see it asked for.
        SecurityManager previous = System.getSecurityManager();
        List<Integer> exits = new ArrayList<>();
        // checkPermission is left empty so that installing the manager and other checks pass; only
        // exits are recorded and refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status is recorded before throwing, so the exit that was asked for is seen
                // although the JVM keeps running.
                exits.add(status);
                throw new SecurityException("exit");
            }
        });
        try {
            // The exit code and the destroy code each ask for an exit; code 4 must not, since
            // exactly two statuses are expected.
            for (int code : new int[]{2, 16777115, 4}) {
                Parcel exit = Parcel.obtain();
                exit.writeInterfaceToken(descriptor);
                try {
                    service.transact(code, exit, Parcel.obtain(), 0);
                } catch (SecurityException expected) {
                }
            }
        } finally {
            // The earlier manager is put back even if a transaction throws something else, so
            // later tests run without exits being refused.
            System.setSecurityManager(previous);
        }
        // Two exits, both with status 0: one from code 2 and one from the destroy code.
        assertEquals(Arrays.asList(0, 0), exits);
    }
}
