/*
 * Tests TimeLineCleanActivity, which groups files by the day of their last change, with at most
 * two files to a row and the newest first. open() starts it from the home card and waits until the
 * adapter holds more than just position 0. shown() walks the bound rows, collects their paths and
 * asserts that every path's date matches its row's day label. expected() builds the order the list
 * should show from FileStore.listLargeFiles, so that comparing the two also checks that each file
 * appears exactly once.
 */
package com.zenrefen.xbcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.xbcleaner.ui.filecleanfragment.TimeLineCleanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.filebrowser.FileStore;
import app.filebrowser.MediaItem;
import app.util.AppUtils;

/** Job 9: the time line (files by day, two a row), ticks and the checked size, delete; and its day grouping. */
@RunWith(RobolectricTestRunner.class)
public class TimeLineCleanTest {

    static TimeLineCleanActivity open() {
        MainActivity main = AppHost.start();
        main.findViewById(R.id.layout_time_line_clean).performClick();
        TimeLineCleanActivity screen = AppHost.next(TimeLineCleanActivity.class);
        // Position 0 is not a file row, so a count above one means at least one day row has been
        // loaded.
        AppHost.waitFor(() -> screen.adapter.getItemCount() > 1);
        return screen;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Every row's files, in order, each checked against the row's day: one day a row, each listed file
     * once, newest first.
     */
    static List<String> shown(RecyclerView list, TimeLineCleanActivity screen) {
        List<String> shown = new ArrayList<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Starts at 1 to skip position 0; a row's second slot is read only when it is VISIBLE,
        // because a day with an odd number of files leaves the last slot of that day empty.
        for (int r = 1; r < screen.adapter.getItemCount(); r++) {
            View row = BigFileCleanTest.row(list, r);
            shown.add(text(row, R.id.text_path1));
            assertEquals(text(row, R.id.text_time), day.format(new File(text(row, R.id.text_path1)).lastModified()));
            if (row.findViewById(R.id.layout_2).getVisibility() == View.VISIBLE) {
                shown.add(text(row, R.id.text_path2));
                assertEquals(text(row, R.id.text_time), day.format(new File(text(row, R.id.text_path2)).lastModified()));
            }
        }
        return shown;
    }

    static List<String> expected(boolean onlyPictures) {
        List<MediaItem> items = FileStore.listLargeFiles();
        // Sorts newest first, the list's order; the test files have distinct times, so ties do not
        // affect the order.
        items.sort((a, b) -> Long.compare(b.time, a.time));
        List<String> paths = new ArrayList<>();
        for (MediaItem item : items) if (!onlyPictures || AppUtils.isImage(item.path)) paths.add(item.path);
        return paths;
    }

    @Test
    public void ticksFilesShowsTheCheckedSizeAndDeletes() throws Exception {
        File root = AppHost.storage();
        TimeLineCleanActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        View row = BigFileCleanTest.row(list, 1);
        File first = new File(text(row, R.id.text_path1));
        File second = new File(text(row, R.id.text_path2));

        // Tick both files of the first row, then untick the first: the title follows.
        row.findViewById(R.id.checkbox_1).performClick();
        row.findViewById(R.id.checkbox_2).performClick();
        // The title is the sum of the ticked files' lengths, formatted the same way the activity
        // formats it.
        assertEquals(AppUtils.formatSize(first.length() + second.length()), screen.checkedSizeItem.getTitle().toString());
        row.findViewById(R.id.checkbox_1).performClick();
        assertEquals(AppUtils.formatSize(second.length()), screen.checkedSizeItem.getTitle().toString());

        // The fab deletes the ticked file; the time line reloads without it.
        screen.findViewById(R.id.fab).performClick();
        BigFileCleanTest.ok();
        // The wait needs the file to be gone and a non-empty reload without its path, so it cannot
        // pass on the adapter's old list.
        AppHost.waitFor(() -> !second.exists() && !screen.adapter.items.isEmpty()
                && screen.adapter.items.stream().noneMatch(item -> item.path.equals(second.getPath())));
        assertTrue(first.exists());
        assertEquals(AppUtils.formatSize(0), screen.checkedSizeItem.getTitle().toString());
        assertEquals(expected(false), shown(list, screen));
    }

    /** Odd days, single-file days and a reload while scrolled to the end never mix two days in a row. */
    @Test
    public void groupsFilesByDay() throws Exception {
        File root = AppHost.storage();
        Calendar day = Calendar.getInstance();
        day.set(2019, Calendar.MARCH, 3, 12, 0, 0);
        // Three on 3 March, one on 2 March, two on 1 March (the start's tree adds today's files and
        // three 2020 photos of one day).
        String[] names = {"t1.jpg", "t2.jpg", "t3.jpg", "t4.jpg", "t5.jpg", "t6.jpg"};
        int[] days = {0, 0, 0, 1, 2, 2};
        for (int i = 0; i < names.length; i++) {
            // Each file sits days[i] whole days before 3 March noon and i minutes earlier again,
            // so files on the same day are ordered t1, t2, t3, and t5 comes before t6.
            AppStart.write(new File(root, "Pictures/" + names[i]), 1000 + i, day.getTimeInMillis() - days[i] * 86_400_000L - i * 60_000L);
        }
        TimeLineCleanActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(expected(false), shown(list, screen));
        int rows = screen.adapter.getItemCount();
        View last = BigFileCleanTest.row(list, rows - 1);
        // The oldest day, 1 March, holds t5 and t6, and t5 is the newer of the two, so it fills
        // the first slot of the last row.
        assertEquals(new File(root, "Pictures/t5.jpg").getPath(), text(last, R.id.text_path1));
        assertEquals("2019-03-01", text(last, R.id.text_time));
        View single = BigFileCleanTest.row(list, rows - 2);
        assertEquals("2019-03-02", text(single, R.id.text_time));
        // 2 March has only t4, so its row hides the second slot with INVISIBLE.
        assertEquals(View.INVISIBLE, single.findViewById(R.id.layout_2).getVisibility());

        // Scrolled to the end, "only pictures" reloads the list: rows bound from the end still hold one day each.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        list.scrollToPosition(rows - 1);
        // The second layout after scrollToPosition binds the rows at the end, so the reload below
        // starts from view holders bound near the end of the list.
        list.layout(0, 0, 1080, 600);
        List<MediaItem> before = screen.adapter.items;
        screen.onOptionsItemSelected(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_choose_only_picture));
        // A reload puts a new list object in the adapter, so identity with the old one tells when
        // it has arrived.
        AppHost.waitFor(() -> screen.adapter.items != before);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        assertEquals(expected(true), shown(list, screen));
        // Seven items: position 0 plus six rows. 3 March takes two rows, 2 March and 1 March one
        // each, and the three 2020 photos of one day two more.
        assertEquals(7, screen.adapter.getItemCount());
        assertFalse(screen.adapter.items.isEmpty());
    }
}
