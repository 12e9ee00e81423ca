/*
 * Checks the sums and filters behind the home cards. One test writes extra files and reads the
 * card texts; the others call FileStore's kind and category filters directly after AppHost.start()
 * and compare path sets. Sizes read as bytes in 1024 units, so each expected text is the preset
 * total plus the bytes written here.
 */
package com.zenrefen.xbcleaner;

import static com.zenrefen.xbcleaner.HomeTab.await;
import static com.zenrefen.xbcleaner.HomeTab.home;
import static com.zenrefen.xbcleaner.HomeTab.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.cleaner.files.FileSizeEntry;
import app.filebrowser.FileStore;

/** The rules under the home cards: what each kind and category takes, and what the cards add up. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    private File root;

    @Before
    public void setUp() throws Exception {
        root = AppHost.storage();
    }

    /** Every card counts a file once: nested cache folders and files under a listed folder are not added again. */
    @Test
    public void cardsAddEachFileOnce() throws Exception {
        // 50,000 bytes go under com.other.app's cache, one file in a nested folder. The cache card
        // grows from 100,000 to 150,000 bytes (146.48KB), not 180,000, so the nested file is
        // counted once.
        AppStart.write(new File(root, "Android/data/com.other.app/cache/sub/a"), 30_000, 0);
        AppStart.write(new File(root, "Android/data/com.other.app/cache/b"), 20_000, 0);
        AppStart.write(new File(root, "Download/old.log"), 1_000, 0);
        AppStart.write(new File(root, "Download/x.tmp"), 500, 0);
        View cards = home(AppHost.start()).rootView;
        await("可以清理总计146.48KB的缓存", () -> text(cards, R.id.text_caches));
        await("辨别清理缓存内容，很可能会释放大量空间。146.48KB", () -> text(cards, R.id.text_question_cache));
        // The log and temp sums grow by the files written: 3,000 + 1,000 = 4,000 bytes is 3.91KB,
        // and 2,000 + 500 = 2,500 is 2.44KB.
        await("辨别清理日志文件，释放空间。3.91KB", () -> text(cards, R.id.text_question_log));
        await("辨别清理临时文件，释放空间。2.44KB", () -> text(cards, R.id.text_question_tmp));
        // com.other.app has no installed app, so it becomes a fourth leftover. Its 50,000 bytes
        // raise 143,000 to 193,000, shown as 188.48KB.
        assertEquals("清理4处卸载残留，总计可释放188.48KB的空间", text(cards, R.id.text_uninstall_remain));
        await("3 (585.94KB)", () -> text(cards, R.id.text_picture_count));
        assertEquals("2 (48.83KB)", text(cards, R.id.text_document_count));
    }

    /** Kind 0 takes paths with "cache", 1 those ending in log(s), 2 those with temp/tmp; gone files drop out. */
    @Test
    public void kindFiltersTakeTheirNamesOnly() throws Exception {
        // Letter case does not matter for Image.Cache or debug.LOG, while log.txt contains log
        // without ending in it and so is left out.
        AppStart.write(new File(root, "Download/Image.Cache"), 100, 0);
        AppStart.write(new File(root, "Download/debug.LOG"), 100, 0);
        AppStart.write(new File(root, "Download/log.txt"), 100, 0);
        AppStart.write(new File(root, "Download/gone.tmp"), 100, 0);
        // cache2 and cache.db match because their paths contain cache, not because they are
        // folders named cache.
        AppStart.write(new File(root, "Android/data/com.example.game/cache2/c"), 100, 0);
        AppStart.write(new File(root, "Android/data/com.example.game/cache.db"), 100, 0);
        AppHost.start();
        // gone.tmp is deleted after the scan, so kind 2 must leave out files that no longer exist;
        // only the preset temp remains.
        new File(root, "Download/gone.tmp").delete();
        assertEquals(paths("Android/data/com.example.game/cache", "Android/data/com.example.game/cache2",
                "Android/data/com.example.game/cache.db", "Download/Image.Cache"), kind(0));
        assertEquals(paths("logs", "Download/debug.LOG"), kind(1));
        assertEquals(paths("temp"), kind(2));
    }

    /** Category 20 takes audio, 21 video, 22 pictures, 23 documents (exact suffixes), 24 archives, under the given roots. */
    @Test
    public void categoryFiltersTakeTheirTypesUnderTheChosenRoots() throws Exception {
        AppStart.write(new File(root, "Documents/notes.docx"), 100, 0);
        // SCAN.PDF is upper case and so falls outside the documents category, while notes.docx is
        // in it.
        AppStart.write(new File(root, "Documents/SCAN.PDF"), 100, 0);
        AppStart.write(new File(root, "Download/old.rar"), 100, 0);
        AppHost.start();
        List<String> all = Collections.singletonList(root.getPath());
        assertEquals(paths("Music/song.mp3"), category(20, all));
        assertEquals(paths("Movies/clip.mp4"), category(21, all));
        assertEquals(paths("DCIM/Camera/IMG_001.jpg", "DCIM/Camera/IMG_002.jpg", "DCIM/Camera/IMG_003.jpg"), category(22, all));
        assertEquals(paths("Documents/report.pdf", "Download/report.pdf", "Documents/notes.docx"), category(23, all));
        assertEquals(paths("Download/backup.zip", "Download/old.rar"), category(24, all));
        // With Documents as the only root, Download/report.pdf drops out.
        assertEquals(paths("Documents/report.pdf", "Documents/notes.docx"),
                category(23, Collections.singletonList(new File(root, "Documents").getPath())));
    }

    private Set<String> kind(int type) {
        return pathsOf(FileStore.collectFilesByKind(type));
    }

    private Set<String> category(int type, List<String> roots) {
        return pathsOf(FileStore.filterFiles(type, roots));
    }

    /**
     * Collects into a set, so the comparisons ignore order and repeated paths collapse into one.
     */
    private static Set<String> pathsOf(List<FileSizeEntry> entries) {
        Set<String> paths = new HashSet<>();
        for (FileSizeEntry entry : entries) paths.add(entry.file.getPath());
        return paths;
    }

    private Set<String> paths(String... relative) {
        Set<String> paths = new HashSet<>();
        for (String path : relative) paths.add(new File(root, path).getPath());
        return paths;
    }
}
