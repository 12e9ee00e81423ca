/*
 * Checks the Room-backed clean log from two sides. The home tab's system-cache clean writes an
 * entry when its result comes back. CleanLogDao also offers a total sum and a since-a-time sum
 * over entries written directly or through HomeFragment.recordCleanBytes. setUp nulls
 * AppDatabase.INSTANCE before each test, and every DAO call goes through off() so it runs on a
 * worker thread.
 */
package com.zenrefen.xbcleaner;

import static com.zenrefen.xbcleaner.HomeTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.zenrefen.xbcleaner.db.AppDatabase;
import com.zenrefen.xbcleaner.db.CleanBytesLog;
import com.zenrefen.xbcleaner.db.CleanLogDao;
import com.zenrefen.xbcleaner.ui.activities.filecleanfragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** Job 5 of the later-screens issue: the clean log in Room. */
@RunWith(RobolectricTestRunner.class)
public class CleanLogTest {

    @Before
    public void setUp() throws Exception {
        AppHost.storage();
        AppDatabase.INSTANCE = null;
    }

    /** Room refuses the main thread, as the app's own callers know: the test reads on a worker too. */
    static <T> T off(Callable<T> query) throws Exception {
        // Each call makes a new single-thread executor and blocks on the Future. A failing query
        // therefore surfaces as an ExecutionException thrown here.
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    /** Job 5: the system cache clean's RESULT_OK logs the free space it gained, and the log reads it back. */
    @Test
    public void systemCacheCleanIsLogged() throws Exception {
        AppHost.start();
        LaterHomeTabTest.allFilesAccess(true);
        HomeFragment fragment = LaterHomeTabTest.launch();
        View home = HomeFragment.getRoot(fragment);
        // Space the "system" frees while its screen is open: a file written before and deleted after the launch.
        File cached = new File(Environment.getExternalStorageDirectory(), "cache.bin");
        // A 64 MiB file written before the launch.
        try (RandomAccessFile out = new RandomAccessFile(cached, "rw")) {
            out.write(new byte[64 * 1024 * 1024]);
        }
        home.findViewById(R.id.text_clear_cache).performClick();
        Activity host = fragment.requireActivity();
        Intent asked = shadowOf(host).getNextStartedActivityForResult().intent;
        // Deleted between the launch and the result, so the free space measured at RESULT_OK is
        // larger than before.
        assertTrue(cached.delete());
        shadowOf(host).receiveResult(asked, Activity.RESULT_OK, null);

        assertEquals("清理完毕!", text(home, R.id.text_caches));
        CleanLogDao log = AppDatabase.getInstance().cleanBytesLogDao();
        // The log entry is written in the background; poll until a positive sum appears, turning
        // query failures into assertion errors.
        AppHost.waitFor(() -> {
            try {
                return off(log::sumClean) > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // At least half the freed 64 MiB must be logged, leaving slack for other changes in free
        // space.
        assertTrue(off(log::sumClean) >= 32 * 1024 * 1024);
    }

    /** The log's sums: all cleans, and those from a time on (today's from midnight). */
    @Test
    public void sumsAllAndSinceATime() throws Exception {
        // Today's start: the current date with hour, minute, second and millisecond zeroed.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long today = midnight.getTimeInMillis();
        CleanLogDao log = AppDatabase.getInstance().cleanBytesLogDao();
        assertEquals(0L, (long) off(log::sumClean));
        off(() -> {
            // One millisecond before midnight, this entry counts only in the all-time sum: 700 +
            // 300 = 1 000 today, and 1 000 + 5 000 = 6 000 overall.
            log.insert(new CleanBytesLog(today - 1, 5_000));
            HomeFragment.recordCleanBytes(700);
            HomeFragment.recordCleanBytes(300);
            return null;
        });
        assertEquals(1_000L, (long) off(() -> log.sumCleanSince(today)));
        assertEquals(6_000L, (long) off(log::sumClean));
    }
}
