/*
 * Checks the file tab's rules through its real UI under Robolectric. Each test seeds files under
 * the storage root, starts MainActivity, opens the tab with FileTab.open and drives it by row
 * taps, menu picks, button clicks and back presses. The assertions then read the tab's own fields
 * (adapter items, current path, stacks, paste bar), the files on disk and the latest toast or
 * dialog. Seeding happens before AppHost.start, so the tab's first listing already includes the
 * seeded files.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.zenrefen.xbcleaner.ui.filesortfragment.FileSortFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import app.file.list.FileItem;

/** The rules the file tab's jobs rest on: history, sort order, paste, name clashes, search matching. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

    /**
     * Storage root of the current test; every path in these tests is resolved against it.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        root = AppHost.storage();
    }

    @Test
    public void historyRestoresScrollDropsForwardOnANewFolderAndBackGoesUpWithoutHistory() throws Exception {
        // 200 folders d000 to d199 put d150 far down the list, so a restored scroll position can
        // be told apart from the top.
        for (int i = 0; i < 200; i++) new File(root, String.format("Many/d%03d", i)).mkdirs();
        MainActivity main = AppHost.start();
        FileSortFragment tab = FileTab.open(main);
        FileTab.tap(tab, "Many");
        FileTab.tap(tab, "d150");
        tab.backButton.performClick();
        FileTab.layout(tab);
        // Folders sort by name, so index 150 is d150 itself: coming back from d150 must put the
        // row that was tapped first on screen, not the list's top.
        assertEquals(150, tab.fileLayoutManager.findFirstVisibleItemPosition());

        // Back to the root, then into DCIM: opening a new folder after going back drops the
        // forward entry for Many, so forward only gets the toast.
        tab.backButton.performClick();
        FileTab.tap(tab, "DCIM");
        tab.forwardButton.performClick();
        assertEquals("不能前进了", ShadowToast.getTextOfLatestToast());

        FileTab.tap(tab, "Camera");
        // Clearing the back stack leaves Camera shown with no history, so the two system back
        // presses below must climb by parent folder, first to DCIM and then to the root.
        tab.backStack.clear();  // a folder shown with no history behind it
        main.onBackPressed();
        assertEquals(new File(root, "DCIM").getPath(), tab.pathText.getText().toString());
        main.onBackPressed();
        assertEquals(root.getPath(), tab.currentPath);
        // Back at the root the list starts again from its first folder.
        assertEquals("Android", FileTab.names(tab).get(0));
    }

    @Test
    public void foldersComeFirstByNameAndPinnedRowsBeforeThem() throws Exception {
        AppStart.write(new File(root, "Zeta.txt"), 10, 0);
        AppStart.write(new File(root, "alpha.txt"), 10, 0);
        AppStart.write(new File(root, "alpha2.txt"), 10, 0);
        // "alpha" is a 10-byte file, not a folder, so it sorts among the files after every folder
        // even though its name comes before beta.
        AppStart.write(new File(root, "alpha"), 10, 0);
        new File(root, "beta").mkdirs();
        // The pinned set is written as the tab stores it: a serialized TreeSet of absolute paths
        // in the private file "top_files". It mixes a file (Zeta.txt) and a folder (Music), so
        // pinned rows come first whatever their kind.
        try (ObjectOutputStream out = new ObjectOutputStream(RuntimeEnvironment.getApplication().openFileOutput("top_files", Context.MODE_PRIVATE))) {
            out.writeObject(new TreeSet<>(Arrays.asList(new File(root, "Zeta.txt").getPath(), new File(root, "Music").getPath())));
        }
        MainActivity main = AppHost.start();
        FileSortFragment tab = FileTab.open(main);
        List<String> names = FileTab.names(tab);
        // The order of the two pinned rows between themselves is left open, so only their set is
        // compared.
        assertEquals(new HashSet<>(Arrays.asList("Zeta.txt", "Music")), new HashSet<>(names.subList(0, 2)));
        // After the pins, folders come before files and both sort ignoring case: beta between
        // Android and DCIM, logs before Movies. alpha.txt precedes alpha2.txt because '.' sorts
        // before '2'.
        assertEquals(Arrays.asList("Android", "beta", "DCIM", "Documents", "Download", "EmptyFolder", "logs", "Movies",
                "temp", "alpha", "alpha.txt", "alpha2.txt"), names.subList(2, names.size()));
        // The view_mask overlay marks a pinned row; an unpinned file keeps it gone.
        assertEquals(View.VISIBLE, FileTab.row(tab, "Zeta.txt").itemView.findViewById(R.id.view_mask).getVisibility());
        assertEquals(View.GONE, FileTab.row(tab, "alpha.txt").itemView.findViewById(R.id.view_mask).getVisibility());
    }

    @Test
    public void pasteRefusesTheSameNameAndCopiesAFolderWhole() throws Exception {
        MainActivity main = AppHost.start();
        FileSortFragment tab = FileTab.open(main);
        // Copying Music and pasting in the same folder would land on its own name, so the paste is
        // refused with a toast.
        FileTab.pick(tab, "Music", "复制");
        tab.pasteLayout.performClick();
        assertEquals("粘贴失败，有重名", ShadowToast.getTextOfLatestToast());

        FileTab.tap(tab, "EmptyFolder");
        tab.pasteLayout.performClick();
        // Pasting into EmptyFolder finishes asynchronously, so the test waits for the Music row
        // before checking the copy.
        AppHost.waitFor(() -> FileTab.names(tab).contains("Music"));
        // The seeded song.mp3 (300,000 bytes) at full length inside the copy shows the folder was
        // copied with its contents.
        assertEquals(300_000, new File(root, "EmptyFolder/Music/song.mp3").length());
    }

    @Test
    public void nameClashesOnCreateRenameAndTheTempContainer() throws Exception {
        // Small files in xbcleaner, the temp container's folder, whose names already exist in
        // Download with other sizes (25,000 and 120,000 bytes), so a move either way would clash.
        AppStart.write(new File(root, "xbcleaner/report.pdf"), 7, 0);
        AppStart.write(new File(root, "xbcleaner/game.apk"), 9, 0);
        // Keep and Old both hold a folder, so renaming Old to Keep can neither merge nor
        // overwrite.
        new File(root, "Download/Keep/inside").mkdirs();
        new File(root, "Download/Old/inside").mkdirs();
        MainActivity main = AppHost.start();
        FileSortFragment tab = FileTab.open(main);
        FileTab.tap(tab, "Download");
        // The listing before the create, used to show that a clashing create leaves the list
        // unchanged.
        List<String> before = FileTab.names(tab);

        // A blank name is refused with a toast while the name dialog stays open, so the next
        // enterName types into that same dialog.
        FileTab.create(tab, 0, " ");
        AppHost.idle();
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // backup.zip already exists in Download at 12 MiB (12,582,912 bytes); that size and the
        // unchanged list show the clashing create did not replace or add a file.
        FileTab.enterName("backup.zip");
        assertEquals(12 * 1024 * 1024, new File(root, "Download/backup.zip").length());
        assertEquals(before, FileTab.names(tab));

        FileTab.pick(tab, "Old", "重命名");
        FileTab.enterName("Keep");
        assertEquals("重命名失败", ShadowToast.getTextOfLatestToast());
        // The failed rename leaves Old and its contents where they were.
        assertTrue(new File(root, "Download/Old/inside").isDirectory());

        // Showing the temp container gives each row its add-to-container button.
        tab.containerToggle.performClick();
        FileTab.row(tab, "report.pdf").itemView.findViewById(R.id.image_add_to_temp_container).performClick();
        // Moving report.pdf into the container meets the 7-byte report.pdf already there; the
        // failure comes as an alert with its own title, and both copies keep their sizes.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "移动失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals(7, new File(root, "xbcleaner/report.pdf").length());
        assertEquals(25_000, new File(root, "Download/report.pdf").length());

        // Dragging game.apk out of the container onto Download meets the Download copy; the toast
        // reports the clash and neither file changes size.
        FileTab.drop(tab, new File(root, "xbcleaner/game.apk"));
        AppHost.waitFor(() -> "移出失败,可能要移到的文件夹里有重名的文件".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(9, new File(root, "xbcleaner/game.apk").length());
        assertEquals(120_000, new File(root, "Download/game.apk").length());
    }

    @Test
    public void searchMatchesAnyPartOfTheNameInAnyCaseWithinTheStorageOnly() throws Exception {
        MainActivity main = AppHost.start();
        // The media store gets one row per file under the root plus /elsewhere/report.pdf, which
        // lies outside the storage and must never be listed.
        FileTab.MediaStoreHost.install(root, "/elsewhere/report.pdf");
        FileSortFragment tab = FileTab.open(main);
        tab.searchItem.expandActionView();
        SearchView search = (SearchView) tab.searchItem.getActionView();
        // "img_0" matches IMG_001 to IMG_003 only because case is ignored; comparing as sets
        // leaves the result order open.
        search.setQuery("img_0", true);
        AppHost.waitFor(() -> new TreeSet<>(FileTab.names(tab)).equals(new TreeSet<>(Arrays.asList("IMG_001.jpg", "IMG_002.jpg", "IMG_003.jpg"))));
        // "PORT" matches inside "report", giving both report.pdf files under the root (Documents
        // and Download) while the outside row is dropped, which the loop then checks path by path.
        search.setQuery("PORT", true);
        AppHost.waitFor(() -> FileTab.names(tab).equals(Arrays.asList("report.pdf", "report.pdf")));
        for (FileItem item : tab.fileAdapter.items) assertTrue(item.file.getPath().startsWith(root.getPath()));
        // A query that matches nothing empties the list instead of keeping the previous results.
        search.setQuery("nothing", true);
        AppHost.waitFor(() -> FileTab.names(tab).isEmpty());
    }
}
