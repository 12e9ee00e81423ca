/*
 * Checks the file-manager fragment in both of its packages, the XBCipher format, the .xb reader
 * and the share target that fills the temp container, all against the storage folder that AppHost
 * sets up. Each fragment runs inside a FileSortActivity. The helpers turn file names into adapter
 * positions, force a RecyclerView layout so view holders exist, and work row menus through the
 * popup list. setUp adds a hidden file, the xbcleaner folder and a small text file, then grants
 * write permission, and each test builds on that state.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.DragEvent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.ui.ReadXBCipherFileActivity;
import com.zenrefen.xbcleaner.ui.activities.filecleanfragment.StoreToTempContainerActivity;
import com.zenrefen.xbcleaner.ui.filesearchandsort.FileListRecyclerAdapter;
import com.zenrefen.xbcleaner.ui.filesearchandsort.FileSearchAndSortFragment;
import com.zenrefen.xbcleaner.ui.filesearchandsort.SearchHost;
import com.zenrefen.xbcleaner.utils.XBCipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.file.list.FileItem;
import app.filebrowser.FileSortActivity;
import app.main.storage.Preferences;

/** The later file manager (both copies), its .xb reader and the temp container's share target. */
@RunWith(RobolectricTestRunner.class)
public class LaterFileManagerTest {

    /**
     * The storage root for the current test; setUp assigns it, and the tests resolve every path
     * against it.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        // The hidden .secret file checks the show_hidden_file preference; xbcleaner is the folder
        // that receives files sent to the temp container.
        root = AppHost.storage();
        AppStart.write(new File(root, ".secret"), 10, 0);
        new File(root, "xbcleaner").mkdirs();
        // The known content lets the tests check every round trip (zip, encrypt, decrypt, share)
        // byte for byte.
        Files.write(new File(root, "note.txt").toPath(), "hello xb".getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The fragment in a FileSortActivity, the host type its onStart demands. */
    private static <T extends SearchHost> T show(T fragment) {
        // Each call builds a fresh host activity, so two fragments shown in one test do not share
        // a host.
        FileSortActivity host = Robolectric.buildActivity(FileSortActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AppHost.idle();
        // The fragment has to register itself as the host's back handler during start; this
        // assertion fails early if it was attached to the wrong host type.
        assertEquals(fragment, host.backHandler);
        return fragment;
    }

    private static List<String> names(SearchHost fragment) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's list through the static getFileList and takes each FileItem's file
        // name, so the names follow the displayed order.
        for (Object item : FileListRecyclerAdapter.getFileList(fragment.fileAdapter)) names.add(((FileItem) item).file.getName());
        return names;
    }

    private static RecyclerView.ViewHolder row(SearchHost fragment, String name) {
        // A missing name throws with the current listing, which makes the failure readable instead
        // of a null view holder later on.
        int position = names(fragment).indexOf(name);
        if (position < 0) throw new AssertionError(name + " is not listed: " + names(fragment));
        fragment.fileLayoutManager.scrollToPositionWithOffset(position, 0);
        // scrollToPositionWithOffset only requests a position; the explicit layout makes it take
        // effect before the holder is looked up.
        layout(fragment);
        return fragment.fileRecyclerView.findViewHolderForAdapterPosition(position);
    }

    private static void layout(SearchHost fragment) {
        // 1 << 30 is MeasureSpec.EXACTLY, so the list is measured at exactly 720 by 1000 pixels
        // and lays out the same on every run.
        fragment.fileRecyclerView.measure(720 | 1 << 30, 1000 | 1 << 30);
        fragment.fileRecyclerView.layout(0, 0, 720, 1000);
    }

    private static void tap(SearchHost fragment, String name) {
        row(fragment, name).itemView.performClick();
        AppHost.idle();
    }

    /** Opens the row's menu and picks the item with this title. */
    private static void pick(SearchHost fragment, String name, String title) {
        // The row's more icon opens a popup. Its items are matched by title text, not by position,
        // so the order of menu entries can change without breaking the test.
        row(fragment, name).itemView.findViewById(R.id.image_file_menu_more).performClick();
        AppHost.idle();
        android.widget.ListView list = FileTab.popupList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                list.performItemClick(null, i, i);
                AppHost.idle();
                return;
            }
        }
        // Reached only when no item's title matches, and then it fails with the title that was
        // asked for.
        throw new AssertionError("no menu item " + title);
    }

    private static void waitForToast(String text) {
        // Toasts may come from background work, so this polls the latest toast instead of checking
        // it once.
        AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void browsesWithHistoryCreatesAndSearches() throws Exception {
        // With hidden files turned off, .secret stays out of the listing below.
        Preferences.prefs.edit().putBoolean("show_hidden_file", false).commit();
        FileSearchAndSortFragment fragment = show(new FileSearchAndSortFragment());
        // Folders come before files and sort without regard to case, which is why "logs" sits
        // between "EmptyFolder" and "Movies".
        assertEquals(Arrays.asList("Android", "DCIM", "Documents", "Download", "EmptyFolder", "logs", "Movies",
                "Music", "temp", "xbcleaner", "note.txt"), names(fragment));

        tap(fragment, "DCIM");
        tap(fragment, "Camera");
        assertEquals(new File(root, "DCIM/Camera").getPath(), fragment.pathText.getText().toString());
        fragment.backButton.performClick();
        // Two backs from DCIM/Camera reach the root; the single forward that follows returns to
        // DCIM, whose only entry is Camera.
        fragment.backButton.performClick();
        assertEquals(root.getPath(), fragment.pathText.getText().toString());
        fragment.forwardButton.performClick();
        assertEquals(Arrays.asList("Camera"), names(fragment));

        fragment.getView().findViewById(R.id.view_add).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_file_name)).setText("Album");
        FileTab.ok();
        assertTrue(new File(root, "DCIM/Album").isDirectory());
        assertEquals(Arrays.asList("Album", "Camera"), names(fragment));

        fragment.searchMenuItem.expandActionView();
        ((SearchView) fragment.searchMenuItem.getActionView()).setQuery("img_00", true);
        // The search runs from DCIM and still finds files in its Camera subfolder, ignoring case.
        // It finishes asynchronously, hence the wait for three results.
        AppHost.waitFor(() -> names(fragment).size() == 3);
        // Compared as sets because the order of search results is not fixed.
        assertEquals(new java.util.TreeSet<>(Arrays.asList("IMG_001.jpg", "IMG_002.jpg", "IMG_003.jpg")), new java.util.TreeSet<>(names(fragment)));
        fragment.searchMenuItem.collapseActionView();
        // Collapsing the search view brings back the plain DCIM listing.
        assertEquals(Arrays.asList("Album", "Camera"), names(fragment));
    }

    @Test
    public void movesThroughTheTempContainerPastesZipsAndEncrypts() throws Exception {
        FileSearchAndSortFragment fragment = show(new FileSearchAndSortFragment());
        fragment.getView().findViewById(R.id.view_file_container).performClick();
        // The add-to-temp button moves the file into xbcleaner: it leaves the root listing and its
        // path appears in the temp container adapter.
        row(fragment, "note.txt").itemView.findViewById(R.id.image_add_to_temp_container).performClick();
        File inTemp = new File(root, "xbcleaner/note.txt");
        AppHost.waitFor(() -> fragment.tempContainerAdapter.files.contains(inTemp.getPath()));
        assertFalse(names(fragment).contains("note.txt"));
        tap(fragment, "Documents");
        ClipData clip = ClipData.newPlainText(inTemp.getPath(), inTemp.getPath());
        // A drop is only delivered to views that saw ACTION_DRAG_STARTED, so both events are
        // dispatched; only the drop carries the ClipData with the file's path.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
            fragment.fileRecyclerView.dispatchDragEvent(DragEvent.obtain(action, 0, 0, 0, 0, 0, null, clip.getDescription(),
                    action == DragEvent.ACTION_DROP ? clip : null, null, null, false));
        }
        File note = new File(root, "Documents/note.txt");
        AppHost.waitFor(() -> names(fragment).contains("note.txt"));
        // The drop moves the file rather than copying it: it now exists in Documents and no longer
        // in the temp folder.
        assertTrue(note.exists() && !inTemp.exists());

        pick(fragment, "report.pdf", "复制");
        fragment.backButton.performClick();
        tap(fragment, "Music");
        // Copy stores report.pdf, and the paste bar then writes it into whichever folder is open,
        // here Music.
        fragment.pasteLayout.performClick();
        AppHost.waitFor(() -> names(fragment).contains("report.pdf"));

        fragment.backButton.performClick();
        tap(fragment, "Documents");
        pick(fragment, "note.txt", "压缩");
        AppHost.waitFor(() -> names(fragment).contains("note.zip"));
        // The original is deleted so that the text read back below can only have come from the
        // archive.
        assertTrue(note.delete());
        // Tapping a zip extracts it into a folder named after the archive without its extension.
        tap(fragment, "note.zip");
        AppHost.waitFor(() -> names(fragment).contains("note"));
        assertEquals("hello xb", new String(Files.readAllBytes(new File(root, "Documents/note/note.txt").toPath()), StandardCharsets.UTF_8));

        tap(fragment, "note");
        pick(fragment, "note.txt", "生成加密文件");
        AppHost.waitFor(() -> names(fragment).contains("note.txt.xb"));
        File encrypted = new File(root, "Documents/note/note.txt.xb");
        // The plain file is deleted before decrypting, so the restored text comes only from the
        // .xb file.
        assertTrue(new File(root, "Documents/note/note.txt").delete());
        pick(fragment, "note.txt.xb", "生成解密文件");
        AppHost.waitFor(() -> names(fragment).contains("note.txt"));
        assertEquals("hello xb", new String(Files.readAllBytes(new File(root, "Documents/note/note.txt").toPath()), StandardCharsets.UTF_8));

        // An encrypted file under another name is refused, and so is a plain file named .xb.
        File renamed = new File(root, "Documents/note/copy.bin");
        Files.copy(encrypted.toPath(), renamed.toPath());
        Files.write(new File(root, "Documents/note/plain.xb").toPath(), "plain".getBytes(StandardCharsets.UTF_8));
        // Moves the listing to the folder that holds the renamed file, so its row can be reached
        // by name.
        fragment.scrollToDirectory(renamed);
        pick(fragment, "copy.bin", "生成加密文件");
        // Encryption is refused on content, not on the name: copy.bin starts with the header, so
        // the UI shows a toast instead of writing a second file.
        waitForToast("这个文件已是加密过了的，无需重复加密");
        pick(fragment, "plain.xb", "生成解密文件");
        waitForToast("这个文件不是此加密类型，无需此解密");
        // The final listing proves that neither refusal created an output file.
        assertEquals(Arrays.asList("copy.bin", "note.txt", "note.txt.xb", "plain.xb"), names(fragment));
    }

    @Test
    public void theOtherCopyShowsHiddenFilesPerTheSettingAndGoesBack() throws Exception {
        // With hidden files on, this copy lists .secret; it reads its path from nowPathText, not
        // from pathText.
        Preferences.prefs.edit().putBoolean("show_hidden_file", true).commit();
        com.zenrefen.xbcleaner.ui.activities.filesearchandsort.FileSearchAndSortFragment fragment =
                show(new com.zenrefen.xbcleaner.ui.activities.filesearchandsort.FileSearchAndSortFragment());
        assertTrue(names(fragment).contains(".secret"));
        tap(fragment, "Download");
        assertEquals(new File(root, "Download").getPath(), fragment.nowPathText.getText().toString());
        // goBack returns true when it moved up a folder, and false at the root, where there is
        // nothing left to undo.
        assertTrue(fragment.goBack());
        assertEquals(root.getPath(), fragment.nowPathText.getText().toString());
        assertFalse(fragment.goBack());
    }

    @Test
    public void readsAnXbFileOpenedFromTheList() throws Exception {
        // Leaves note.txt in place and adds note.txt.xb beside it.
        XBCipher.encryptFile(new File(root, "note.txt"));
        FileSearchAndSortFragment fragment = show(new FileSearchAndSortFragment());
        tap(fragment, "note.txt.xb");
        ReadXBCipherFileActivity reader = AppHost.next(ReadXBCipherFileActivity.class);
        TextView text = reader.findViewById(R.id.text_content);
        // The reader fills its text view after it opens, so the test waits until the decrypted
        // content shows.
        AppHost.waitFor(() -> "hello xb".contentEquals(text.getText()));
    }

    @Test
    public void theXbFormatIsTheHeaderThenEveryByteXoredWithTheSecret() throws Exception {
        File plain = new File(root, "bytes.bin");
        byte[] content = new byte[3000];
        // The bytes run through 0..255 repeatedly, so every byte value appears and content[0] is
        // 0.
        for (int i = 0; i < content.length; i++) content[i] = (byte) i;
        Files.write(plain.toPath(), content);
        assertTrue(XBCipher.encryptFile(plain));
        byte[] encrypted = Files.readAllBytes(new File(root, "bytes.bin.xb").toPath());
        // The output is an 8-byte header followed by a payload of exactly the input's length: 3000
        // bytes in, 3008 out.
        assertEquals(8 + content.length, encrypted.length);
        assertArrayEquals("XBCipher".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(encrypted, 8));
        // content[0] is 0, so the XOR reproduces the stored key byte. That byte is widened with
        // its sign, which is why each comparison casts back to byte.
        int key = encrypted[8] ^ content[0];
        for (int i = 0; i < content.length; i++) assertEquals((byte) (content[i] ^ key), encrypted[8 + i]);
        assertTrue(key != 0);

        assertTrue(plain.delete());
        // decryptFile returns the file it wrote, which is the input name with the trailing .xb
        // removed.
        assertEquals(plain, XBCipher.decryptFile(new File(root, "bytes.bin.xb")));
        assertArrayEquals(content, Files.readAllBytes(plain.toPath()));
        // A file shorter than the header keeps its bytes both ways.
        File shortFile = new File(root, "hi.txt");
        Files.write(shortFile.toPath(), "hi".getBytes(StandardCharsets.UTF_8));
        // A two-byte file is shorter than the header, and it still goes through encryption and
        // back unchanged.
        assertTrue(XBCipher.encryptFile(shortFile));
        assertTrue(shortFile.delete());
        XBCipher.decryptFile(new File(root, "hi.txt.xb"));
        assertEquals("hi", new String(Files.readAllBytes(shortFile.toPath()), StandardCharsets.UTF_8));

        // A name with .xb inside keeps it, and a file is never decrypted onto itself.
        File map = new File(root, "map.xbm");
        Files.write(map.toPath(), content);
        assertTrue(XBCipher.encryptFile(map) && map.delete());
        // Only the trailing .xb is removed, so map.xbm.xb becomes map.xbm, not map.
        assertEquals(map, XBCipher.decryptFile(new File(root, "map.xbm.xb")));
        try {
            XBCipher.decryptFileTo(new File(root, "map.xbm.xb"), new File(root, "map.xbm.xb"));
            throw new AssertionError("decrypted onto itself");
        } catch (IllegalArgumentException expected) {
            // The refused call left the source untouched at its full 3008 bytes.
            assertEquals(8 + content.length, new File(root, "map.xbm.xb").length());
        }

        // Refusals leave no output file behind.
        try {
            XBCipher.encryptFile(new File(root, "bytes.bin.xb"));
            throw new AssertionError("encrypted twice");
        } catch (IllegalStateException expected) {
            // Encrypting a file that already has the header throws IllegalStateException before
            // any bytes are written to bytes.bin.xb.xb.
            assertFalse(new File(root, "bytes.bin.xb.xb").exists());
        }
        Files.write(new File(root, "plain.xb").toPath(), content);
        try {
            XBCipher.decryptFile(new File(root, "plain.xb"));
            throw new AssertionError("decrypted a plain file");
        } catch (IllegalStateException expected) {
            // A .xb file without the header throws when decrypted, and no plain output is created.
            assertFalse(new File(root, "plain").exists());
        }
    }

    @Test
    public void aNewViewShowsTheFolderTheUserIsIn() throws Exception {
        FileSearchAndSortFragment fragment = show(new FileSearchAndSortFragment());
        com.zenrefen.xbcleaner.ui.activities.filesearchandsort.FileSearchAndSortFragment twin =
                show(new com.zenrefen.xbcleaner.ui.activities.filesearchandsort.FileSearchAndSortFragment());
        // Detaching and then attaching rebuilds each fragment's view, and the new view has to
        // reopen the folder that was showing, not the root.
        for (SearchHost host : Arrays.asList(fragment, twin)) {
            tap(host, "DCIM");
            host.getParentFragmentManager().beginTransaction().detach(host).commitNow();
            host.getParentFragmentManager().beginTransaction().attach(host).commitNow();
            assertEquals(Arrays.asList("Camera"), names(host));
        }
        assertEquals(new File(root, "DCIM").getPath(), fragment.pathText.getText().toString());
        assertEquals(new File(root, "DCIM").getPath(), twin.nowPathText.getText().toString());
    }

    @Test
    public void leavingWhileAnArchiveExtractsIsNoCrash() throws Exception {
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(Files.newOutputStream(new File(root, "big.zip").toPath()))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("big.bin"));
            // 128 chunks of 1 MiB make an extraction slow enough to still be running when the host
            // is torn down.
            for (int i = 0; i < 128; i++) zip.write(new byte[1 << 20]);
        }
        org.robolectric.android.controller.ActivityController<FileSortActivity> host = Robolectric.buildActivity(FileSortActivity.class).setup();
        FileSearchAndSortFragment fragment = new FileSearchAndSortFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        row(fragment, "big.zip").itemView.performClick();
        Thread[] worker = new Thread[1];
        // Finds the extracting thread by looking for extractAll in its stack trace, so the test
        // can join it after the activity is destroyed.
        AppHost.waitFor(() -> (worker[0] = Thread.getAllStackTraces().keySet().stream().filter(t ->
                Arrays.toString(t.getStackTrace()).contains("extractAll")).findFirst().orElse(null)) != null);
        host.pause().stop().destroy();
        worker[0].join();
        // The extraction runs to completion after the activity is gone: 128 << 20 is 134,217,728
        // bytes.
        assertEquals(128 << 20, new File(root, "big/big.bin").length());
        // No bug log path was recorded, so nothing failed while the extraction outlived the
        // activity.
        assertNull(Preferences.getBugLogPath());
    }

    @Test
    public void historyRestoresTheScrollAndDropsForwardOnANewBranch() throws Exception {
        // Forty folders, d00 to d39, are enough to scroll the list, so returning from d20 can show
        // a restored offset.
        for (int i = 0; i < 40; i++) new File(root, String.format("many/d%02d", i)).mkdirs();
        FileSearchAndSortFragment fragment = show(new FileSearchAndSortFragment());
        tap(fragment, "many");
        tap(fragment, "d20");
        fragment.backButton.performClick();
        layout(fragment);
        // Back restores the scroll position, with d20 as the first visible row at index 20.
        assertEquals(20, fragment.fileLayoutManager.findFirstVisibleItemPosition());

        fragment.backButton.performClick();
        tap(fragment, "DCIM");
        tap(fragment, "Camera");
        fragment.backButton.performClick();
        fragment.backButton.performClick();
        // Two backs from Camera leave two forward entries, DCIM and Camera, which are used up one
        // per forward press.
        assertEquals(2, fragment.forwardHistory.size());
        fragment.forwardButton.performClick();
        assertEquals(1, fragment.forwardHistory.size());
        fragment.forwardButton.performClick();
        assertEquals(Arrays.asList("IMG_001.jpg", "IMG_002.jpg", "IMG_003.jpg"), names(fragment));
        fragment.backButton.performClick();
        fragment.backButton.performClick();
        tap(fragment, "Music");
        // Opening Music from the root starts a new branch and clears the forward history.
        assertEquals(0, fragment.forwardHistory.size());
        fragment.forwardButton.performClick();
        // Forward with an empty history shows a toast instead of moving.
        assertEquals("不能前进了", ShadowToast.getTextOfLatestToast());
        fragment.backButton.performClick();
        fragment.backButton.performClick();
        // The second back is refused with a toast once the backward history is exhausted.
        assertEquals("不能后退了", ShadowToast.getTextOfLatestToast());
    }

    /** The sharing app's provider: a shared file with its media path (_data). */
    public static class SharedFileHost extends ContentProvider {
        /**
         * Set by the test before the provider is queried; every query returns this file's path,
         * whatever the URI.
         */
        static File shared;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The single _data column returns the shared file's path as its media location.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{shared.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "text/plain"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aSharedFileLandsInTheTempContainer() throws Exception {
        SharedFileHost.shared = new File(root, "note.txt");
        // Registers the provider under the authority that the EXTRA_STREAM URI below names.
        Robolectric.setupContentProvider(SharedFileHost.class, "shared.files");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://shared.files/1"));
        // The share activity does its work during setup and finishes itself without showing a
        // screen.
        assertTrue(Robolectric.buildActivity(StoreToTempContainerActivity.class, share).setup().get().isFinishing());
        // The shared text arrives under xbcleaner with its original name and content.
        assertEquals("hello xb", new String(Files.readAllBytes(new File(root, "xbcleaner/note.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("已存入临时盘", ShadowToast.getTextOfLatestToast());
    }
}
